package com.pelrara.sametime.core.types;

/**
 * The community server, whose attributes can be watched like a user's.
 */
public class STServer extends STObject
{
    public STServer(STId id, String name, String desc)
    {
        super(id, name, desc);
    }
}
