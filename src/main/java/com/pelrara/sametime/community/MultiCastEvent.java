/*
 * Carries one multicast received from the server: the sending user instance, the short type and
 * the payload, set once and only read afterwards. STBase builds it with MULTICAST_RECEIVED from
 * fields read off an incoming message.
 */
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUserInstance;

public class MultiCastEvent extends STEvent
{
    public static final int MULTICAST_RECEIVED = 1;

    private STUserInstance sender;
    private short type;
    private byte data[];

    public MultiCastEvent(Object source, int id, STUserInstance sender, short type, byte data[])
    {
        super(source, id);
        this.sender = sender;
        this.type = type;
        this.data = data;
    }

    public STUserInstance getSender()
    {
        return sender;
    }

    public short getType()
    {
        return type;
    }

    public byte[] getData()
    {
        return data;
    }
}
