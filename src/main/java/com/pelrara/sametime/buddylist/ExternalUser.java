package com.pelrara.sametime.buddylist;

/**
 * A contact from outside the community; not an STUser.
 */
public class ExternalUser
{
    private String blId;
    private String name;

    /**
     * The info is not kept.
     */
    public ExternalUser(String blId, String name, String info)
    {
        this.blId = blId;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getBLId()
    {
        return blId;
    }
}
