package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;

import java.io.IOException;

/**
 * A message from the server, read past its header (see VpkMessage).
 */
public class IncomingMessage extends NdrInputStream
{
    private byte body[];
    private short messageType;
    private int channelId;

    public IncomingMessage(byte body[]) throws IOException
    {
        super(body);
        this.body = body;
        messageType = readShort();
        channelId = readInt();
    }

    public short getMessageType()
    {
        return messageType;
    }

    public int getChannelId()
    {
        return channelId;
    }

    /**
     * A new message over the same bytes, read from the start of the body.
     */
    public Object clone()
    {
        try
        {
            return new IncomingMessage(body);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
            return null;
        }
    }

    public String toString()
    {
        return "IncomingMessage type " + messageType + " channel " + channelId + " length " + body.length;
    }
}
