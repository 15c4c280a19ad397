package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;
import java.util.Vector;

/**
 * The part of a multi-send that concerns one listener: the count and ids of its channels, then
 * the payload.
 */
public class MultiSendPayload extends VpkMessage
{
    public MultiSendPayload(Vector channelIds, byte payload[]) throws IOException
    {
        super(MessageTypes.MULTI_SEND, 0);
        writeInt(channelIds.size());
        for(int i = 0; i < channelIds.size(); i++)
            writeInt(((Integer)channelIds.elementAt(i)).intValue());
        write(payload);
    }
}
