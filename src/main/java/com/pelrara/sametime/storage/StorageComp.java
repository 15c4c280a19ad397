/*
 * Keeps one channel to the server's storage service while logged in and turns its traffic into
 * StorageEvents. storeAttr and queryAttr take an id from STCompPart and encode the request. They
 * send it on the channel or, with no open channel, queue an immediate NOT_AVAILABLE answer.
 * Channel callbacks and those answers both go through sendEvent to an inner STCompPart. Its
 * processSTEvent fires a StorageEvent directly, or decodes a ChannelEvent in channelEvent. The
 * channel field and request sending share the component lock.
 */
package com.pelrara.sametime.storage;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Vector;

/**
 * The storage component, registered under the name of its interface. While logged in it keeps
 * a channel to the server's storage service; the service is available while the channel is open.
 * Its listeners are called on the session's dispatcher thread.
 */
public class StorageComp extends STComp implements StorageService, LoginListener, ChannelListener
{
    public static final String COMP_NAME = "com.pelrara.sametime.storage.StorageService";
    static final int SERVICE_TYPE = 0x80000031;
    /** Requests: int request id, int key, and for a store the value as bytes (UTF-8). */
    static final short STORE = 1;
    static final short QUERY = 2;
    /** Answers: int request id, int result, int count, count x (int key, bytes value). */
    static final short STORED = 11;
    static final short QUERIED = 12;
    /** int count, count x int key. */
    static final short UPDATED = 13;
    /** The result of a request made while the service is unavailable. */
    public static final int NOT_AVAILABLE = 0x80000302;

    private ChannelService channelService;
    private Channel channel;
    private Vector listeners = new Vector();

    public StorageComp(STSession session) throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        // hands the channel's events back to the comp on the dispatcher thread
        new STCompPart(COMP_NAME, session)
        {
            // StorageEvents reaching here are the local NOT_AVAILABLE answers from send;
            // everything else is a channel callback queued by this component.
            protected void processSTEvent(STEvent event)
            {
                if(event instanceof StorageEvent)
                    fire((StorageEvent)event);
                else
                    channelEvent((ChannelEvent)event);
            }
        };
        session.registerComponent(getName(), this);
        CommunityService community = (CommunityService)session.getCompApi(STBase.COMP_NAME);
        // The community component also serves as the channel service; the cast fails if it does
        // not implement ChannelService.
        channelService = (ChannelService)community;
        community.addLoginListener(this);
        // A session that is already logged in gets its channel now. The null check in loggedIn
        // keeps a later login event from opening a second one.
        if(community.isLoggedIn())
            loggedIn(null);
    }

    public synchronized void addStorageServiceListener(StorageServiceListener listener)
    {
        // fire reads the vector without the lock, so an add replaces it with a copy instead of
        // changing the vector being looped over.
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        listeners = updated;
    }

    public Integer storeAttr(STAttribute attribute)
    {
        return send(STORE, attribute.getKey(), attribute.getString());
    }

    public Integer queryAttr(int key)
    {
        return send(QUERY, key, null);
    }

    private synchronized Integer send(short type, int key, String value)
    {
        // The id is returned before any answer, so callers match it against getRequestId of the
        // ATTR_STORED or ATTR_QUERIED event.
        Integer request = STCompPart.getUniqueId();
        try
        {
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(request.intValue());
            out.writeInt(key);
            // A query passes a null value, so its body is just the id and the key; a store adds
            // the value's UTF-8 bytes, e.g. "ab" as two bytes.
            if(value != null)
                out.writeBytes(value.getBytes("UTF-8"));
            // Without an open channel the answer is built locally and queued with sendEvent rather
            // than fired here, so listeners still hear it on the dispatcher thread.
            if(channel != null && channel.isOpen())
                channel.sendMsg(type, out.toByteArray(), false);
            else
                sendEvent(new StorageEvent(this, type == STORE ? StorageEvent.ATTR_STORED : StorageEvent.ATTR_QUERIED,
                    request, NOT_AVAILABLE, new Vector(), null));
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        return request;
    }

    public synchronized void loggedIn(LoginEvent event)
    {
        // One channel per login: a repeated login event, or the constructor's own call, leaves an
        // existing channel alone.
        if(channel != null)
            return;
        channel = channelService.createChannel(SERVICE_TYPE, 0, 1, EncLevel.ENC_LEVEL_NONE, new byte[0],
            new STLoginId("", ""));
        // The listener is added before open so that the opened or failed event reaches
        // channelEvent.
        channel.addChannelListener(this);
        channel.open();
    }

    public synchronized void loggedOut(LoginEvent event)
    {
        // Clearing the field lets the next loggedIn open a fresh channel; until then send answers
        // NOT_AVAILABLE.
        channel = null;
    }

    /**
     * Each channel callback only queues the event; the decoding happens in channelEvent on the
     * dispatcher thread.
     */
    public void channelOpened(ChannelEvent event)
    {
        sendEvent(event);
    }

    public void channelOpenFailed(ChannelEvent event)
    {
        sendEvent(event);
    }

    public void channelClosed(ChannelEvent event)
    {
        sendEvent(event);
    }

    public void channelMsgReceived(ChannelEvent event)
    {
        sendEvent(event);
    }

    private void channelEvent(ChannelEvent event)
    {
        // An opened channel makes the service available; any other event that is not a message,
        // such as an open failure or a close, makes it unavailable.
        if(event.getId() == ChannelEvent.CHANNEL_OPENED)
        {
            fire(new StorageEvent(this, StorageEvent.SERVICE_AVAILABLE, null, 0, null, null));
            return;
        }
        if(event.getId() != ChannelEvent.CHANNEL_MSG_RECEIVED)
        {
            fire(new StorageEvent(this, StorageEvent.SERVICE_UNAVAILABLE, null, 0, null, null));
            return;
        }
        try
        {
            NdrInputStream in = new NdrInputStream(event.getData());
            // UPDATED carries only keys, e.g. count 2 then keys 5 and 7 gives updatedKeys {5, 7}.
            if(event.getMessageType() == UPDATED)
            {
                int keys[] = new int[in.readInt()];
                for(int i = 0; i < keys.length; i++)
                    keys[i] = in.readInt();
                fire(new StorageEvent(this, StorageEvent.ATTR_UPDATED, null, 0, null, keys));
                return;
            }
            // STORED and QUERIED share one layout; any other message type besides UPDATED is
            // decoded the same way and reported as ATTR_QUERIED.
            Integer request = Integer.valueOf(in.readInt());
            int result = in.readInt();
            Vector list = new Vector();
            // Each entry is a key and a UTF-8 value; a count of 0 or less gives an empty list.
            for(int n = in.readInt(); n > 0; n--)
                list.addElement(new STAttribute(in.readInt(), new String(in.readBytes(), "UTF-8")));
            fire(new StorageEvent(this, event.getMessageType() == STORED ? StorageEvent.ATTR_STORED
                : StorageEvent.ATTR_QUERIED, request, result, list, null));
        }
        catch(IOException e)
        {
            // A read error is only logged and no event is fired, so that request id gets no
            // answer.
            Debug.println("StorageComp: bad message " + event.getMessageType());
        }
    }

    private void fire(StorageEvent event)
    {
        // The vector is read once, so listeners added during the loop wait for the next event.
        Vector current = listeners;
        for(int i = 0; i < current.size(); i++)
        {
            StorageServiceListener listener = (StorageServiceListener)current.elementAt(i);
            switch(event.getId())
            {
                case StorageEvent.SERVICE_AVAILABLE:
                    listener.serviceAvailable(event);
                    break;
                case StorageEvent.SERVICE_UNAVAILABLE:
                    listener.serviceUnavailable(event);
                    break;
                case StorageEvent.ATTR_STORED:
                    listener.attrStored(event);
                    break;
                case StorageEvent.ATTR_QUERIED:
                    listener.attrQueried(event);
                    break;
                // ATTR_UPDATED and any unknown id both end in attrUpdated.
                default:
                    listener.attrUpdated(event);
            }
        }
    }
}
