package com.pelrara.sametime.core.types;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Identifies one login of a user; empty names stand for an anonymous login.
 */
public class STLoginId extends STId
{
    public STLoginId(String loginName, String communityName)
    {
        super(loginName, communityName);
    }

    STLoginId(DataInputStream in)
        throws IOException
    {
        super(in);
    }
}
