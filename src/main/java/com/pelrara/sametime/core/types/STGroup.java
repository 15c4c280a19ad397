/*
 * A named community group, identified and compared by its STId.
 */
package com.pelrara.sametime.core.types;

public class STGroup extends STObject
{
    public STGroup(STId id, String name, String desc)
    {
        super(id, name, desc);
    }
}
