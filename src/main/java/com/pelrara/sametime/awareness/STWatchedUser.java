package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

import java.util.Hashtable;

/**
 * A user on a watch list, with the status and the attributes last reported for it.
 */
public class STWatchedUser extends STUser
{
    private STUserStatus status;
    private Hashtable attributes = new Hashtable();

    STWatchedUser(STUser user)
    {
        super(user.getId(), user.getName(), user.getDesc(), user.getNickName());
    }

    /**
     * Null until the server has reported it.
     */
    public STUserStatus getStatus()
    {
        return status;
    }

    void setStatus(STUserStatus status)
    {
        this.status = status;
    }

    public STExtendedAttribute getAttribute(int key)
    {
        return (STExtendedAttribute)attributes.get(Integer.valueOf(key));
    }

    void setAttributes(STExtendedAttribute list[])
    {
        for(int i = 0; i < list.length; i++)
            attributes.put(Integer.valueOf(list[i].getKey()), list[i]);
    }

    void removeAttribute(int key)
    {
        attributes.remove(Integer.valueOf(key));
    }
}
