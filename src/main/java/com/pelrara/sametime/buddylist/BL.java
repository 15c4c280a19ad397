package com.pelrara.sametime.buddylist;

import java.util.Vector;

/**
 * A buddy list: its groups in order.
 */
public class BL
{
    private Vector groups;

    public BL(Vector groups)
    {
        this.groups = groups;
    }

    /**
     * The BLGroups.
     */
    public Vector getblGroups()
    {
        return groups;
    }
}
