/*
 * Names an object by id and community name. dump writes the two as UTF strings in that order and
 * the stream constructor reads them back in the same order, so a dumped id reads back equal. Two
 * ids are equal only when both strings match.
 */
package com.pelrara.sametime.core.types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Identifies an object within its community. On the wire it is the id and the community name.
 */
public class STId
{
    private String id;
    private String communityName;

    public STId(String id, String communityName)
    {
        this.id = id;
        this.communityName = communityName;
    }

    STId(DataInputStream in)
        throws IOException
    {
        id = in.readUTF();
        communityName = in.readUTF();
    }

    public String getId()
    {
        return id;
    }

    public String getCommunityName()
    {
        return communityName;
    }

    public void dump(DataOutputStream out)
        throws IOException
    {
        out.writeUTF(id);
        out.writeUTF(communityName);
    }

    public boolean equals(Object obj)
    {
        // The community must match too: equal ids in two communities are different objects.
        return obj instanceof STId && ((STId)obj).id.equals(id)
            && ((STId)obj).communityName.equals(communityName);
    }

    public int hashCode()
    {
        // Hashing on the id alone stays consistent with equals, since equal ids always share an id
        // string.
        return id.hashCode();
    }

    public String toString()
    {
        return id;
    }
}
