/*
 * Wraps a short status code and tests it for an exact match.
 */
package com.pelrara.sametime.core.types;

public class STUserStatus
{
    private short status;

    public STUserStatus(short status)
    {
        this.status = status;
    }

    public boolean isStatus(short value)
    {
        return status == value;
    }
}
