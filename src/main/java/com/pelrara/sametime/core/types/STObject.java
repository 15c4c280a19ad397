package com.pelrara.sametime.core.types;

/**
 * Something of the community with an id, a name and a description: a user, a group, the server.
 * Two objects are equal when their ids are.
 */
public abstract class STObject
{
    private STId id;
    private String name;
    private String desc;

    protected STObject(STId id, String name, String desc)
    {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public STId getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDesc()
    {
        return desc;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof STObject && ((STObject)obj).id.equals(id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
