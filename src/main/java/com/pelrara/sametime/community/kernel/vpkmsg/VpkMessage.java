package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * A message to the server: the header (short message type, int channel id), then the body that
 * the subclass writes. ConnectionHandler frames it with its length.
 */
public class VpkMessage extends NdrOutputStream
{
    public VpkMessage(short type, int channelId) throws IOException
    {
        writeShort(type);
        writeInt(channelId);
    }
}
