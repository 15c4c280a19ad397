/*
 * On each login the component opens a channel and then replays what the session remembers: the
 * status set, the whole attribute filter, the items every watch list holds, and the queries asked
 * while no channel was open. Outgoing calls encode short NDR bodies and send them only while the
 * channel is open. Replies are deferred through sendEvent to the inner part and decoded in
 * channelEvent. The watchLists vector is swapped, never edited, so unsynchronized readers iterate
 * a stable snapshot.
 */
package com.pelrara.sametime.awareness;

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
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The awareness component. While logged in it keeps a channel to the server's awareness
 * service, gives it the attribute filter and the items of all watch lists, and hands what the
 * service reports to the lists that hold the item, on the session's dispatcher thread.
 */
public class AwarenessComp extends STComp implements AwarenessService, LoginListener, ChannelListener
{
    public static final String COMP_NAME = "com.pelrara.sametime.awareness.AwarenessComp";
    static final int SERVICE_TYPE = 0x80000030;
    /** Messages to the service; an item is a boolean (the server) and its STId. */
    static final short FILTER = 1;
    static final short ADD = 2;
    static final short REMOVE = 3;
    static final short SET_STATUS = 4;
    static final short QUERY = 5;
    /** Messages from the service. */
    static final short STATUS = 11;
    static final short ATTR_CHANGED = 12;
    static final short ATTR_REMOVED = 13;
    static final short QUERIED = 14;
    static final short QUERY_FAILED = 15;

    private ChannelService channelService;
    private Channel channel;
    /**
     * Holds each key added so far, once; addToAttrFilter sends only the new keys, while opened()
     * sends all of them.
     */
    private Vector filter = new Vector();
    private Vector watchLists = new Vector();
    /** Request id to the watch list that asked. */
    private Hashtable queries = new Hashtable();
    /** The status this user set, told again to each new channel; null if none. */
    private Short status;
    /** Queries asked before the channel opened. */
    private Vector pendingQueries = new Vector();

    public AwarenessComp(STSession session) throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        // hands the channel's events back to the comp on the dispatcher thread
        new STCompPart(COMP_NAME, session)
        {
            // channelOpened and channelMsgReceived feed this part, and the cast assumes every
            // event here is a ChannelEvent.
            protected void processSTEvent(STEvent event)
            {
                channelEvent((ChannelEvent)event);
            }
        };
        session.registerComponent(getName(), this);
        CommunityService community = (CommunityService)session.getCompApi(STBase.COMP_NAME);
        channelService = (ChannelService)community;
        community.addLoginListener(this);
        // A session that is already logged in gets its channel now; loggedIn ignores any later
        // call while a channel is set.
        if(community.isLoggedIn())
            loggedIn(null);
    }

    /**
     * Sends only keys not yet in the filter, each once: with the filter {1, 2} and keys {2, 3, 3},
     * the body is count 1 then key 3, and the filter becomes {1, 2, 3}. With nothing new, count 0
     * is still sent; on a closed channel the keys are kept for opened().
     */
    public synchronized void addToAttrFilter(int keys[])
    {
        NdrOutputStream out = new NdrOutputStream();
        try
        {
            Vector added = new Vector();
            for(int i = 0; i < keys.length; i++)
                if(!filter.contains(Integer.valueOf(keys[i])))
                {
                    filter.addElement(Integer.valueOf(keys[i]));
                    added.addElement(Integer.valueOf(keys[i]));
                }
            writeKeys(out, added);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        send(FILTER, out);
    }

    /**
     * Copying and swapping the vector leaves any reader holding the old one iterating it
     * unchanged.
     */
    public synchronized WatchList createWatchList()
    {
        WatchList list = new WatchList(this);
        Vector updated = (Vector)watchLists.clone();
        updated.addElement(list);
        watchLists = updated;
        return list;
    }

    /**
     * Lists are checked in creation order, and the first with a reported status for the user's id
     * wins. A listed user without a status is passed over, and no match gives null.
     */
    public STUserStatus findUserStatus(STUser user)
    {
        Vector lists = watchLists;
        for(int i = 0; i < lists.size(); i++)
        {
            STObject item = ((WatchList)lists.elementAt(i)).find(user.getId());
            if(item instanceof STWatchedUser && ((STWatchedUser)item).getStatus() != null)
                return ((STWatchedUser)item).getStatus();
        }
        return null;
    }

    /**
     * The status is stored even when send fails, so opened() repeats it on the next channel.
     */
    public synchronized void setStatus(short status)
    {
        this.status = Short.valueOf(status);
        NdrOutputStream out = new NdrOutputStream();
        try
        {
            out.writeShort(status);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        send(SET_STATUS, out);
    }

    /**
     * Nothing is queued on a closed channel; opened() later sends what the lists hold.
     */
    synchronized void watch(STObject item)
    {
        Vector items = new Vector();
        items.addElement(item);
        send(ADD, items(items));
    }

    /**
     * The service stops reporting the items that no list holds any more.
     */
    synchronized void unwatch(Vector items)
    {
        Vector gone = new Vector();
        // An item still in any list stays watched: if two lists hold a user and one drops it, no
        // REMOVE is sent. So a list must remove the items from itself before calling this.
        for(int i = 0; i < items.size(); i++)
            if(findItem(((STObject)items.elementAt(i)).getId()) == null)
                gone.addElement(items.elementAt(i));
        if(gone.size() > 0)
            send(REMOVE, items(gone));
    }

    /**
     * The request id maps the answer back to this list. On a closed channel the encoded body waits
     * in pendingQueries for opened(), with the queries entry already in place.
     */
    synchronized void query(WatchList list, STObject item, int keys[])
    {
        Integer request = STCompPart.getUniqueId();
        queries.put(request, list);
        NdrOutputStream out = new NdrOutputStream();
        try
        {
            out.writeInt(request.intValue());
            writeItem(out, item);
            Vector keyList = new Vector();
            for(int i = 0; i < keys.length; i++)
                keyList.addElement(Integer.valueOf(keys[i]));
            writeKeys(out, keyList);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        if(!send(QUERY, out))
            pendingQueries.addElement(out);
    }

    private STObject findItem(STId id)
    {
        Vector lists = watchLists;
        for(int i = 0; i < lists.size(); i++)
        {
            STObject item = ((WatchList)lists.elementAt(i)).find(id);
            if(item != null)
                return item;
        }
        return null;
    }

    /**
     * False means nothing was sent, because there is no channel yet or since logout, or it is not
     * open. query queues on false; the other callers rely on opened().
     */
    private synchronized boolean send(short type, NdrOutputStream out)
    {
        if(channel == null || !channel.isOpen())
            return false;
        channel.sendMsg(type, out.toByteArray(), false);
        return true;
    }

    private NdrOutputStream items(Vector items)
    {
        NdrOutputStream out = new NdrOutputStream();
        try
        {
            out.writeInt(items.size());
            for(int i = 0; i < items.size(); i++)
                writeItem(out, (STObject)items.elementAt(i));
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        return out;
    }

    /**
     * Writes true for a server and false for any other item, followed by the id's own serialized
     * form.
     */
    private static void writeItem(NdrOutputStream out, STObject item) throws IOException
    {
        out.writeBoolean(item instanceof STServer);
        item.getId().dump(out);
    }

    private static void writeKeys(NdrOutputStream out, Vector keys) throws IOException
    {
        out.writeInt(keys.size());
        for(int i = 0; i < keys.size(); i++)
            out.writeInt(((Integer)keys.elementAt(i)).intValue());
    }

    /**
     * Reads a count, then that many pairs of int key and UTF value. Arguments evaluate left to
     * right, so the key is read first, as on the wire.
     */
    private static STExtendedAttribute[] readAttributes(NdrInputStream in) throws IOException
    {
        STExtendedAttribute list[] = new STExtendedAttribute[in.readInt()];
        for(int i = 0; i < list.length; i++)
            list[i] = new STExtendedAttribute(in.readInt(), in.readUTF());
        return list;
    }

    /**
     * Opens one channel per login. The listener is added before open() so an opened event that
     * fires at once is not missed.
     */
    public synchronized void loggedIn(LoginEvent event)
    {
        if(channel != null)
            return;
        channel = channelService.createChannel(SERVICE_TYPE, 0, 1, EncLevel.ENC_LEVEL_NONE, new byte[0],
            new STLoginId("", ""));
        channel.addChannelListener(this);
        channel.open();
    }

    /**
     * Only the reference is dropped; sends fail until the next loggedIn, and the status, filter,
     * lists and queued queries are kept for it.
     */
    public synchronized void loggedOut(LoginEvent event)
    {
        channel = null;
    }

    public void channelOpened(ChannelEvent event)
    {
        sendEvent(event);
    }

    public void channelOpenFailed(ChannelEvent event)
    {
    }

    public void channelClosed(ChannelEvent event)
    {
    }

    public void channelMsgReceived(ChannelEvent event)
    {
        sendEvent(event);
    }

    /**
     * Tells the new channel the status set, the filter, the items of every list and the queries
     * asked before.
     */
    private synchronized void opened()
    {
        // The remembered status goes first; setStatus resends it under the lock this method
        // already holds.
        if(status != null)
            setStatus(status.shortValue());
        NdrOutputStream out = new NdrOutputStream();
        try
        {
            // Sends the whole filter, since a new channel has been told none of it.
            writeKeys(out, filter);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        send(FILTER, out);
        Vector items = new Vector();
        for(int i = 0; i < watchLists.size(); i++)
            items.addAll(((WatchList)watchLists.elementAt(i)).getItems());
        send(ADD, items(items));
        // Queued queries go out in the order asked, and the queue is then emptied.
        for(int i = 0; i < pendingQueries.size(); i++)
            send(QUERY, (NdrOutputStream)pendingQueries.elementAt(i));
        pendingQueries.removeAllElements();
    }

    /**
     * A query answer holds the request id, the item's id as two UTF strings and, on success, the
     * attributes; it goes only to the list that asked. Every other message starts with the id and
     * goes to every list.
     */
    private void channelEvent(ChannelEvent event)
    {
        if(event.getId() == ChannelEvent.CHANNEL_OPENED)
        {
            opened();
            return;
        }
        short type = event.getMessageType();
        Vector lists = watchLists;
        try
        {
            NdrInputStream in = new NdrInputStream(event.getData());
            if(type == QUERIED || type == QUERY_FAILED)
            {
                // Removing the entry answers each request once; an unknown or repeated id finds no
                // list, and the reply is dropped.
                WatchList list = (WatchList)queries.remove(Integer.valueOf(in.readInt()));
                STId id = new STId(in.readUTF(), in.readUTF());
                if(list != null && type == QUERIED)
                    list.attributeEvent(AttributeEvent.ATTR_CONTENT_QUERIED, id, readAttributes(in), 0);
                else if(list != null)
                    list.attributeEvent(AttributeEvent.QUERY_ATTR_CONTENT_FAILED, id, null, 0);
                return;
            }
            // After the id, a STATUS body holds a short, ATTR_CHANGED an attribute list, and
            // ATTR_REMOVED one int key. Any other type is read this far and ignored.
            STId id = new STId(in.readUTF(), in.readUTF());
            if(type == STATUS)
            {
                STUserStatus status = new STUserStatus(in.readShort());
                for(int i = 0; i < lists.size(); i++)
                    ((WatchList)lists.elementAt(i)).statusChanged(id, status);
            }
            else if(type == ATTR_CHANGED)
            {
                STExtendedAttribute list[] = readAttributes(in);
                for(int i = 0; i < lists.size(); i++)
                    ((WatchList)lists.elementAt(i)).attributeEvent(AttributeEvent.ATTR_CHANGED, id, list, 0);
            }
            else if(type == ATTR_REMOVED)
            {
                int key = in.readInt();
                for(int i = 0; i < lists.size(); i++)
                    ((WatchList)lists.elementAt(i)).attributeEvent(AttributeEvent.ATTR_REMOVED, id, null, key);
            }
        }
        catch(IOException e)
        {
            // A truncated or malformed body is dropped here, so no list hears of it.
            Debug.println("AwarenessComp: bad message " + type);
        }
    }
}
