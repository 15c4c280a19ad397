package com.pelrara.sametime.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A big-endian data stream into a byte array. Byte arrays are written as an int length and the
 * bytes.
 */
public class NdrOutputStream extends DataOutputStream
{
    public NdrOutputStream()
    {
        super(new ByteArrayOutputStream());
    }

    public void writeBytes(byte data[])
        throws IOException
    {
        writeInt(data.length);
        write(data);
    }

    public byte[] toByteArray()
    {
        return ((ByteArrayOutputStream)out).toByteArray();
    }
}
