package com.pelrara.sametime.core.types;

/**
 * An attribute of a watched user or server; an integer attribute holds its decimal text.
 */
public class STExtendedAttribute extends STAttribute
{
    public STExtendedAttribute(int key, String value)
    {
        super(key, value);
    }

    public int getInt()
    {
        return Integer.parseInt(getString());
    }
}
