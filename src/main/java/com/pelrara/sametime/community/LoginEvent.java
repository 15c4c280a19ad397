package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STEvent;

public class LoginEvent extends STEvent
{
    public static final int LOGGED_IN = 1;
    public static final int LOGGED_OUT = 2;

    private int reason;

    public LoginEvent(Object source, int id, int reason)
    {
        super(source, id);
        this.reason = reason;
    }

    /**
     * Why the login was refused or ended; 0 for a logout.
     */
    public int getReason()
    {
        return reason;
    }
}
