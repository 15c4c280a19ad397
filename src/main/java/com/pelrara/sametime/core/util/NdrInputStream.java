package com.pelrara.sametime.core.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Stack;

/**
 * A big-endian data stream over a byte array; available() is the exact count of bytes left.
 * A mark is a section written by NdrOutputStream.writeBytes: loadMark enters it, and skipMarks passes over what
 * was not read of the sections entered.
 */
public class NdrInputStream extends DataInputStream
{
    private Stack marks = new Stack();

    public NdrInputStream(byte data[])
    {
        super(new ByteArrayInputStream(data));
    }

    public byte[] readBytes()
        throws IOException
    {
        int length = readInt();
        if(length < 0 || length > available())
            throw new EOFException("Bad length " + length);
        byte data[] = new byte[length];
        readFully(data);
        return data;
    }

    public void loadMark()
        throws IOException
    {
        int length = readInt();
        if(length < 0 || length > available())
            throw new EOFException("Bad mark length " + length);
        marks.push(Integer.valueOf(available() - length));
    }

    public void skipMarks()
        throws IOException
    {
        while(!marks.isEmpty())
        {
            int left = ((Integer)marks.pop()).intValue();
            if(available() > left)
                skipBytes(available() - left);
        }
    }
}
