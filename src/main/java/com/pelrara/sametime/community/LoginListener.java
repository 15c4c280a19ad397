/*
 * Callbacks STBase makes to each login listener when a login succeeds or ends.
 */
package com.pelrara.sametime.community;

import java.util.EventListener;

public interface LoginListener extends EventListener
{
    public void loggedIn(LoginEvent event);

    public void loggedOut(LoginEvent event);
}
