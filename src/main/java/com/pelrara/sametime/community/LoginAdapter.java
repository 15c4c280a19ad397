/*
 * Empty LoginListener, so a subclass overrides only the callbacks it needs.
 */
package com.pelrara.sametime.community;

public class LoginAdapter implements LoginListener
{
    public void loggedIn(LoginEvent event)
    {
    }

    public void loggedOut(LoginEvent event)
    {
    }
}
