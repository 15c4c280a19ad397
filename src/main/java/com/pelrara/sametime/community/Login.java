/*
 * Holds what a successful login produced: our user instance and the server.
 */
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 * What the server told of a successful login.
 */
public class Login
{
    private STUserInstance myUserInstance;
    private STServer server;

    /**
     * Package-private, so only code in this package builds it; STBase does so from the login
     * reply.
     */
    Login(STUserInstance myUserInstance, STServer server)
    {
        this.myUserInstance = myUserInstance;
        this.server = server;
    }

    public STUserInstance getMyUserInstance()
    {
        return myUserInstance;
    }

    public STServer getServer()
    {
        return server;
    }
}
