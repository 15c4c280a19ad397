package com.pelrara.sametime.core.comparch;

/**
 * Thrown when a component name is registered twice in one session.
 */
public class DuplicateObjectException extends Exception
{
    public DuplicateObjectException(String name)
    {
        super(name);
    }
}
