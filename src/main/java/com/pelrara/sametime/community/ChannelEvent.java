/*
 * Carries one event about a channel: which channel, a reason, a message type and data, all set
 * once by the constructor and only read afterwards. The id is one of the constants below; STBase
 * uses CHANNEL_RECEIVED when the server offers a channel, with reason 0, type 0 and no data.
 */
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STEvent;

public class ChannelEvent extends STEvent
{
    public static final int CHANNEL_OPENED = 1;
    public static final int CHANNEL_OPEN_FAILED = 2;
    public static final int CHANNEL_CLOSED = 3;
    public static final int CHANNEL_MSG_RECEIVED = 4;
    public static final int CHANNEL_RECEIVED = 5;

    private Channel channel;
    private int reason;
    private short messageType;
    private byte data[];

    public ChannelEvent(Object source, int id, Channel channel, int reason, short messageType, byte data[])
    {
        super(source, id);
        this.channel = channel;
        this.reason = reason;
        this.messageType = messageType;
        this.data = data;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public int getReason()
    {
        return reason;
    }

    public short getMessageType()
    {
        return messageType;
    }

    /**
     * The message, or the data the channel was closed with.
     */
    public byte[] getData()
    {
        return data;
    }
}
