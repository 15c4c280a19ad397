package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

/**
 * Who is online with which status, and the attributes of users and of the server.
 */
public interface AwarenessService extends STCompApi
{
    /**
     * Adds keys to the attributes reported to every watch list of this session.
     */
    public void addToAttrFilter(int keys[]);

    public WatchList createWatchList();

    /**
     * The last status reported for a user on a watch list; null if none is known.
     */
    public STUserStatus findUserStatus(STUser user);

    /**
     * Sets the status of this user, seen by all who watch it; it holds for later logins of this
     * session too. The server gives 1 to a user who has set none, and 0 to one offline.
     */
    public void setStatus(short status);
}
