package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 * The buddy list of the logged-in user, kept by the storage service. Requests are answered
 * through the listeners.
 */
public interface BLService extends STCompApi
{
    public void getBuddyList();

    public void setBuddyList(BL blist);

    public void addBLServiceListener(BLServiceListener listener);

    public void removeBLServiceListener(BLServiceListener listener);

    public String buddyListToString(BL blist);

    public BL stringToBuddyList(String blist);
}
