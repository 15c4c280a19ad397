package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A user as logged in once. On the wire: the user's id, the login id, the name and the
 * description.
 */
public class STUserInstance extends STUser
{
    private STLoginId loginId;

    public STUserInstance(STId id, STLoginId loginId, String name, String desc)
    {
        super(id, name, desc);
        this.loginId = loginId;
    }

    public STUserInstance(NdrInputStream in)
        throws IOException
    {
        this(new STId(in), new STLoginId(in), in.readUTF(), in.readUTF());
    }

    public STLoginId getLoginId()
    {
        return loginId;
    }

    public String getCommunityName()
    {
        return getId().getCommunityName();
    }

    public void dump(DataOutputStream out)
        throws IOException
    {
        getId().dump(out);
        loginId.dump(out);
        out.writeUTF(getName());
        out.writeUTF(getDesc());
    }
}
