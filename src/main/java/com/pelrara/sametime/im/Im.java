/*
 * Wraps a Channel to a partner as an IM conversation, listening to the channel from construction
 * on. Outgoing text and typed data are serialized into a byte array and sent as message type TEXT
 * or DATA. Incoming messages are decoded the same way and, like the channel's open, open-failed
 * and closed notices, turned into ImEvents. fire then hands each ImEvent to every ImListener
 * registered at that moment.
 */
package com.pelrara.sametime.im;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Vector;

/**
 * An instant message conversation with one partner, over a user-to-user channel.
 */
public class Im implements ChannelListener
{
    /** Channel message: UTF text. */
    static final short TEXT = 1;
    /** Channel message: int data type, int data subtype, bytes data. */
    static final short DATA = 2;

    private Channel channel;
    private STUser partner;
    private int type;
    private Vector listeners = new Vector();

    Im(Channel channel, STUser partner, int type)
    {
        this.channel = channel;
        this.partner = partner;
        this.type = type;
        // Registered in the constructor, so channel events reach fire from the start; any that
        // come before an ImListener is added reach no one.
        channel.addChannelListener(this);
    }

    public int getType()
    {
        return type;
    }

    public STUser getPartner()
    {
        return partner;
    }

    public boolean isOpen()
    {
        return channel.isOpen();
    }

    public boolean isEncrypted()
    {
        return channel.isEncrypted();
    }

    public synchronized void addImListener(ImListener listener)
    {
        // Copy-on-write: fire reads the field once, so a listener added during dispatch is not
        // called for the event in progress.
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        listeners = updated;
    }

    public void open()
    {
        channel.open();
    }

    /**
     * The partner is told the reason.
     */
    public void close(int reason)
    {
        channel.close(reason, null);
    }

    public void sendText(String text)
    {
        try
        {
            NdrOutputStream out = new NdrOutputStream();
            out.writeUTF(text);
            channel.sendMsg(TEXT, out.toByteArray(), true);
        }
        catch(IOException e)
        {
            // An IOException while building the message is asserted as an error, and nothing is
            // sent.
            Debug.stAssert(false);
        }
    }

    public void sendData(int dataType, int dataSubType, byte data[])
    {
        try
        {
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(dataType);
            out.writeInt(dataSubType);
            // Null data is sent as zero bytes, so the receiver always finds the byte field after
            // the two ints.
            out.writeBytes(data == null ? new byte[0] : data);
            channel.sendMsg(DATA, out.toByteArray(), true);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
    }

    public void channelOpened(ChannelEvent event)
    {
        // An open carries reason 0; a failed open and a close carry the channel's reason.
        fire(new ImEvent(this, ImEvent.IM_OPENED, this, 0, null, 0, 0, null));
    }

    public void channelOpenFailed(ChannelEvent event)
    {
        fire(new ImEvent(this, ImEvent.OPEN_IM_FAILED, this, event.getReason(), null, 0, 0, null));
    }

    public void channelClosed(ChannelEvent event)
    {
        fire(new ImEvent(this, ImEvent.IM_CLOSED, this, event.getReason(), null, 0, 0, null));
    }

    public void channelMsgReceived(ChannelEvent event)
    {
        NdrInputStream in = new NdrInputStream(event.getData());
        try
        {
            // The fields are read in the order sendData writes them: type, subtype, bytes. Any
            // other message type is ignored.
            if(event.getMessageType() == TEXT)
                fire(new ImEvent(this, ImEvent.TEXT_RECEIVED, this, 0, in.readUTF(), 0, 0, null));
            else if(event.getMessageType() == DATA)
                fire(new ImEvent(this, ImEvent.DATA_RECEIVED, this, 0, null, in.readInt(), in.readInt(), in.readBytes()));
        }
        catch(IOException e)
        {
            // A malformed message is logged, and no event is fired for it.
            Debug.println("Im: bad message " + e);
        }
    }

    private void fire(ImEvent event)
    {
        Vector current = listeners;
        for(int i = 0; i < current.size(); i++)
        {
            ImListener listener = (ImListener)current.elementAt(i);
            switch(event.getId())
            {
                case ImEvent.IM_OPENED:
                    listener.imOpened(event);
                    break;
                case ImEvent.OPEN_IM_FAILED:
                    listener.openImFailed(event);
                    break;
                case ImEvent.IM_CLOSED:
                    listener.imClosed(event);
                    break;
                case ImEvent.TEXT_RECEIVED:
                    listener.textReceived(event);
                    break;
                // DATA_RECEIVED, and any id not listed above, goes to dataReceived.
                default:
                    listener.dataReceived(event);
            }
        }
    }
}
