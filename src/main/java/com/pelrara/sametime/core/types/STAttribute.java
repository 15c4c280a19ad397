/*
 * Pairs an integer key with a string value, both fixed when the attribute is built.
 */
package com.pelrara.sametime.core.types;

/**
 * A keyed value.
 */
public class STAttribute
{
    private int key;
    private String value;

    public STAttribute(int key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public int getKey()
    {
        return key;
    }

    /**
     * Returns the value exactly as given, which may be null.
     */
    public String getString()
    {
        return value;
    }
}
