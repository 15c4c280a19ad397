package com.pelrara.sametime.core.types;

public class STUser extends STObject
{
    private String nickName;

    public STUser(STId id, String name, String desc)
    {
        this(id, name, desc, null);
    }

    public STUser(STId id, String name, String desc, String nickName)
    {
        super(id, name, desc);
        this.nickName = nickName;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    /**
     * The nickname when there is one, else the name.
     */
    public String getDisplayName()
    {
        if(nickName != null && nickName.length() > 0)
            return nickName;
        return getName();
    }

    /**
     * True for a user who is not a member of the community.
     */
    public boolean isExternalUser()
    {
        return false;
    }
}
