package com.pelrara.sametime.buddylist;

/**
 * A group of a buddy list; open tells whether it is shown expanded.
 */
public abstract class BLGroup
{
    private String blId;
    private String name;
    private String desc;
    private boolean open;

    protected BLGroup(String blId, String name, String desc, boolean open)
    {
        this.blId = blId;
        this.name = name;
        this.desc = desc;
        this.open = open;
    }

    public String getBLId()
    {
        return blId;
    }

    public String getName()
    {
        return name;
    }

    public String getDesc()
    {
        return desc;
    }

    public boolean getGroupOpenStatus()
    {
        return open;
    }
}
