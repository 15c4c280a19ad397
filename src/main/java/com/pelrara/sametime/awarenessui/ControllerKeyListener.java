/*
 * Passes key presses to the controller's keyPressed, where key code 10 opens a message to the
 * selected nodes; other key callbacks keep the empty defaults of KeyAdapter.
 */
package com.pelrara.sametime.awarenessui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// ---------------------------------------------------------------------------

class ControllerKeyListener extends KeyAdapter {
    final AwarenessViewController controller;

    // ---------------------------------------------------------------------------

    public void keyPressed(KeyEvent keyEvent) {
        controller.keyPressed(keyEvent);
    }

    // ---------------------------------------------------------------------------

    ControllerKeyListener(AwarenessViewController awarenessViewController) {
        super();
        controller = awarenessViewController;
    }
}
