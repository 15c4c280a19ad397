package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * The status of a watched user, reported when the user is added and at every change.
 */
public class StatusEvent extends STEvent
{
    public static final int USER_STATUS_CHANGED = 1;

    private STWatchedUser watchedUser;

    public StatusEvent(Object source, STWatchedUser watchedUser)
    {
        super(source, USER_STATUS_CHANGED);
        this.watchedUser = watchedUser;
    }

    public STWatchedUser getWatchedUser()
    {
        return watchedUser;
    }
}
