package com.pelrara.sametime.buddylist;

import java.util.Vector;

/**
 * A group the user made, holding its BLUsers.
 */
public class PrivateGroup extends BLGroup
{
    private Vector users;

    public PrivateGroup(String blId, String name, String desc, boolean open, Vector users)
    {
        super(blId, name, desc, open);
        this.users = users;
    }

    /**
     * May be null.
     */
    public Vector getUsersInGroup()
    {
        return users;
    }
}
