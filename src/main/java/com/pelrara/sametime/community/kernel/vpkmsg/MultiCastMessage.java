package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STUserInstance;

import java.io.IOException;

/**
 * A multicast as ConnectionHandler hands it to the listener of one channel: the sender, the
 * multicast type and the payload.
 */
public class MultiCastMessage extends VpkMessage
{
    public MultiCastMessage(int channelId, STUserInstance sender, short type, byte payload[]) throws IOException
    {
        super(MessageTypes.MULTICAST, channelId);
        sender.dump(this);
        writeShort(type);
        writeBytes(payload);
    }
}
