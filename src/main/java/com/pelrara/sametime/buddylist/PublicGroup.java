package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.types.STId;

/**
 * A group of the community; its members are the community's, not kept in the list.
 */
public class PublicGroup extends BLGroup
{
    public PublicGroup(STId id, String name, String desc, boolean open)
    {
        super(id.getId(), name, desc, open);
    }
}
