/*
 * Holds WihPart's state for one entered place: its channel, the caller-facing id, the place info
 * and the current members. Members are keyed by the short user id that channel messages carry. On
 * a reopen, clear is called before replaceChannel installs the new channel.
 */
package com.pelrara.sametime.wih;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.core.types.STUserInstance;

import java.util.Enumeration;
import java.util.Hashtable;

class PlaceRecord
{
    private Channel channel;
    private Integer placeId;
    /**
     * Keys are boxed Short values. Adding an id that already exists replaces the earlier user
     * (Hashtable.put).
     */
    private Hashtable users = new Hashtable();
    private WihInfo placeInfo;
    private boolean ready = false;

    public void clear()
    {
        users.clear();
    }

    public void addUser(short userId, STUserInstance user)
    {
        users.put(new Short(userId), user);
    }

    public Integer getPlaceId()
    {
        return placeId;
    }

    /**
     * Returns null when the id is not stored.
     */
    public STUserInstance removeUser(short userId)
    {
        Short key = new Short(userId);
        return (STUserInstance)users.remove(key);
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void replaceChannel(Channel channel)
    {
        this.channel = channel;
    }

    /**
     * Hashtable enumeration order is unspecified.
     */
    public Enumeration getUsers()
    {
        return users.elements();
    }

    public STUserInstance getUser(short userId)
    {
        Short key = new Short(userId);
        return (STUserInstance)users.get(key);
    }

    public WihInfo getPlaceInfo() { return placeInfo; }

    protected PlaceRecord(Channel channel, Integer placeId, WihInfo placeInfo)
    {
        this.placeId = placeId;
        this.channel = channel;
        this.placeInfo = placeInfo;
    }
}
