/*
 * The controller's constructor registers this with the community service. It forwards login and
 * logout events to onLoggedIn and onLoggedOut, which keep the controller's loggedIn flag current
 * and, in ChatController, add the server to the watch list or reset it.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;

// ---------------------------------------------------------------------------

class ControllerLoginListener implements LoginListener {
    final AwarenessViewController controller;

    // ---------------------------------------------------------------------------

    public void loggedIn(LoginEvent loginEvent) {
        controller.onLoggedIn(loginEvent);
    }

    // ---------------------------------------------------------------------------

    ControllerLoginListener(AwarenessViewController awarenessViewController) {
        super();
        controller = awarenessViewController;
    }

    // ---------------------------------------------------------------------------

    public void loggedOut(LoginEvent loginEvent) {
        controller.onLoggedOut(loginEvent);
    }
}
