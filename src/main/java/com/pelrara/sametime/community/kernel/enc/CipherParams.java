package com.pelrara.sametime.community.kernel.enc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The key material a channel's create or accept carries; empty when the channel is not
 * encrypted.
 */
public class CipherParams
{
    private byte key[];

    public CipherParams(byte key[])
    {
        this.key = key;
    }

    public CipherParams(DataInputStream in) throws IOException
    {
        key = new byte[in.readInt()];
        in.readFully(key);
    }

    public byte[] getKey()
    {
        return key;
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        out.writeInt(key.length);
        out.write(key);
    }
}
