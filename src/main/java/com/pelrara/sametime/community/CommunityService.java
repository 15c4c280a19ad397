package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.util.connection.Connection;

/**
 * Logging in to the community server, and the state of the login.
 */
public interface CommunityService extends STCompApi
{
    /**
     * Connects through the connections given, tried in order (null for the default ones), and
     * logs in. The outcome reaches the login listeners.
     */
    public void login(String host, String userName, String password, Connection connections[]);

    public void logout();

    public boolean isLoggedIn();

    /**
     * Valid while logged in.
     */
    public Login getLogin();

    public void addLoginListener(LoginListener listener);

    public void removeLoginListener(LoginListener listener);
}
