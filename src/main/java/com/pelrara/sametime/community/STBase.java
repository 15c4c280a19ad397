/*
 * Is the client end of a community server session: it logs in, creates and accepts channels, and
 * sends and receives multicasts over one ConnectionHandler. Outgoing messages leave through send.
 * Server messages for channel 0 come back to handleMessage, which dispatches login replies,
 * offered channels and multicasts, while the handler's callbacks turn disconnects and failed
 * connects into logout events. Login state is the pair loggingIn and login, changed only under the
 * object's lock. The three listener Vectors are replaced rather than changed, so the dispatch
 * loops can walk a snapshot without locking.
 */
package com.pelrara.sametime.community;

import com.pelrara.sametime.community.kernel.connhandler.ConnectionEventListener;
import com.pelrara.sametime.community.kernel.connhandler.ConnectionHandler;
import com.pelrara.sametime.community.kernel.enc.CipherParams;
import com.pelrara.sametime.community.kernel.vpkmsg.IncomingMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.LoginRequest;
import com.pelrara.sametime.community.kernel.vpkmsg.MessageTypes;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.ConnectionInfo;

import java.io.IOException;
import java.util.Vector;

/**
 * The connection to the community server: the login, the channels and the multicasts. It is
 * the listener of channel 0 in its ConnectionHandler, where the server answers the login,
 * offers the channels others create to us and delivers multicasts.
 */
public class STBase extends STComp
    implements CommunityService, ChannelService, MultiCastService, ConnectionEventListener
{
    public static final String COMP_NAME = "com.pelrara.sametime.community.STBase";
    /** The server's answer to the login: int result, then the user instance and server name. */
    static final short LOGIN_REPLY = MessageTypes.LOGIN_REPLY;
    /** Reason of a refused connect, or of an offered channel that no listener took. */
    public static final int CONNECT_FAILED = 0x80000019;
    public static final int NOT_ACCEPTED = 0x80000202;

    private ConnectionHandler handler = new ConnectionHandler();
    private Login login;
    /**
     * True from a login call until the reply succeeds or the attempt ends; together with login it
     * blocks overlapping login calls.
     */
    private boolean loggingIn;
    /**
     * Last id handed out by createChannel; the first channel gets 1, so 0 stays this object's own
     * slot.
     */
    private int lastChannelId = 0;
    /**
     * Copy-on-write: replaced under the lock by added and removed, read without the lock by the
     * dispatch loops.
     */
    private Vector loginListeners = new Vector();
    private Vector channelServiceListeners = new Vector();
    private Vector multiCastListeners = new Vector();

    public STBase(STSession session) throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        // Listens on channel 0, where login replies, channel offers and multicasts arrive.
        handler.addListener(0, this);
        session.registerComponent(getName(), this);
    }

    public void login(String host, String userName, String password, Connection connections[])
    {
        synchronized(this)
        {
            // The check and the set happen under one lock, so a call made while an attempt runs,
            // or after a success, returns without connecting.
            if(loggingIn || login != null)
                return;
            loggingIn = true;
        }
        try
        {
            // Nothing is returned here. The outcome arrives later as a LOGIN_REPLY on channel 0,
            // or as a connectFailed or disconnected callback.
            handler.connect(host, connections, new LoginRequest(0, (short)0, (short)0, (short)0,
                handler.getLocalAddress(), userName, password.getBytes("UTF-8"), null));
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
    }

    public void logout()
    {
        // No event is sent here; loggedOut runs when the handler calls disconnected.
        handler.disconnect(0);
    }

    public synchronized boolean isLoggedIn()
    {
        return login != null;
    }

    public synchronized Login getLogin()
    {
        return login;
    }

    /**
     * How the server is reached, while connected; else null.
     */
    public ConnectionInfo getConnectionInfo()
    {
        return handler.getConnectionInfo();
    }

    public synchronized void addLoginListener(LoginListener listener)
    {
        loginListeners = added(loginListeners, listener);
    }

    public synchronized void removeLoginListener(LoginListener listener)
    {
        loginListeners = removed(loginListeners, listener);
    }

    public synchronized Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel,
                                              byte createData[], STLoginId loginId)
    {
        // Pre-increment under the method's lock gives each channel a distinct id. The channel is
        // not registered here, and it carries the target's login id but no creator.
        return new Channel(this, ++lastChannelId, serviceType, protocolType, protocolVersion, encLevel,
            createData, loginId, null);
    }

    public synchronized void addChannelServiceListener(ChannelServiceListener listener)
    {
        channelServiceListeners = added(channelServiceListeners, listener);
    }

    public void sendMultiCast(STObject recipients[], short type, byte data[])
    {
        try
        {
            // The header uses channel 0. The body is the recipient count, each recipient's id, the
            // short type and the data; for example, two recipients give a count of 2 followed by
            // two ids.
            VpkMessage msg = new VpkMessage(MessageTypes.MULTICAST, 0);
            msg.writeInt(recipients.length);
            for(int i = 0; i < recipients.length; i++)
                recipients[i].getId().dump(msg);
            msg.writeShort(type);
            msg.writeBytes(data);
            send(msg);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
    }

    public synchronized void addMultiCastListener(MultiCastListener listener)
    {
        multiCastListeners = added(multiCastListeners, listener);
    }

    public synchronized void removeMultiCastListener(MultiCastListener listener)
    {
        multiCastListeners = removed(multiCastListeners, listener);
    }

    void send(VpkMessage msg)
    {
        handler.send(msg, (byte)0);
    }

    void register(Channel channel)
    {
        // The channel goes under its id into both the listener table and the channel table;
        // unregister removes only the listener entry.
        handler.addListener(channel.getId(), channel);
        handler.addChannel(channel.getId(), channel);
    }

    void unregister(Channel channel)
    {
        handler.removeListener(channel.getId());
    }

    public void handleMessage(IncomingMessage msg) throws IOException
    {
        // Message types other than these three are ignored.
        switch(msg.getMessageType())
        {
            case LOGIN_REPLY:
                loginReplied(msg);
                break;
            case MessageTypes.SEND:
                channelOffered(msg);
                break;
            case MessageTypes.MULTICAST:
                // Arguments are evaluated left to right, so the sender, the type and the payload
                // are read in the order they follow each other in the message.
                MultiCastEvent event = new MultiCastEvent(this, MultiCastEvent.MULTICAST_RECEIVED,
                    new STUserInstance(msg), msg.readShort(), msg.readBytes());
                // Snapshot of the listener Vector; a listener added or removed during the loop
                // does not change this delivery.
                Vector current = multiCastListeners;
                for(int i = 0; i < current.size(); i++)
                    ((MultiCastListener)current.elementAt(i)).multiCastReceived(event);
                break;
        }
    }

    private void loginReplied(IncomingMessage msg) throws IOException
    {
        int result = msg.readInt();
        // loggingIn stays true here, so loggedOut, reached through the disconnect, still reports
        // the refusal with this result.
        if(result != 0)
        {
            // reported by the disconnect, once the connection is dropped
            handler.disconnect(result);
            return;
        }
        // The user instance is read before the server name, matching the layout of the reply.
        STUserInstance user = new STUserInstance(msg);
        String serverName = msg.readUTF();
        synchronized(this)
        {
            loggingIn = false;
            // The server id pairs the name from the reply with the user's community name.
            login = new Login(user, new STServer(new STId(serverName, user.getCommunityName()), serverName, ""));
        }
        // Listeners are called outside the lock and after the state change, so isLoggedIn already
        // returns true to them.
        LoginEvent event = new LoginEvent(this, LoginEvent.LOGGED_IN, 0);
        Vector current = loginListeners;
        for(int i = 0; i < current.size(); i++)
            ((LoginListener)current.elementAt(i)).loggedIn(event);
    }

    /**
     * Reports the end of a login, or of the attempt, once.
     */
    private void loggedOut(int reason)
    {
        synchronized(this)
        {
            // Returns without an event when neither an attempt nor a login is active, for example
            // on a second disconnect after one was already reported.
            if(!loggingIn && login == null)
                return;
            loggingIn = false;
            login = null;
        }
        LoginEvent event = new LoginEvent(this, LoginEvent.LOGGED_OUT, reason);
        Vector current = loginListeners;
        for(int i = 0; i < current.size(); i++)
            ((LoginListener)current.elementAt(i)).loggedOut(event);
    }

    private void channelOffered(IncomingMessage msg) throws IOException
    {
        // Fields are read in the order the message carries them: id, the three service ints, the
        // creator, the create data, then the key material.
        int id = msg.readInt();
        int serviceType = msg.readInt();
        int protocolType = msg.readInt();
        int protocolVersion = msg.readInt();
        STUserInstance creator = new STUserInstance(msg);
        byte createData[] = msg.readBytes();
        byte key[] = new CipherParams(msg).getKey();
        // An empty key means no encryption; any longer key selects RC2 128.
        Channel channel = new Channel(this, id, serviceType, protocolType, protocolVersion,
            key.length == 0 ? EncLevel.ENC_LEVEL_NONE : EncLevel.ENC_LEVEL_RC2_128, createData, null, creator);
        channel.peerKey = key;
        // Registered before the listeners are asked, so messages for this id reach the channel
        // while a listener decides.
        register(channel);
        ChannelEvent event = new ChannelEvent(this, ChannelEvent.CHANNEL_RECEIVED, channel, 0, (short)0, null);
        Vector current = channelServiceListeners;
        // Delivery stops at the first listener that consumes the event; if none does, the channel
        // is closed with NOT_ACCEPTED.
        for(int i = 0; i < current.size() && !event.isConsumed(); i++)
            ((ChannelServiceListener)current.elementAt(i)).channelReceived(event);
        if(!event.isConsumed())
            channel.close(NOT_ACCEPTED, null);
    }

    /**
     * Nothing to report here, since the login completes with LOGIN_REPLY.
     */
    public void connected(ConnectionHandler handler)
    {
    }

    public void disconnected(int reason, ConnectionHandler handler)
    {
        loggedOut(reason);
    }

    public void connectFailed(ConnectionHandler handler)
    {
        // Gives login listeners CONNECT_FAILED as the reason when no connection could be made.
        loggedOut(CONNECT_FAILED);
    }

    public void dispatchFailed(ConnectionHandler handler)
    {
    }

    private static Vector added(Vector listeners, Object listener)
    {
        // Clones first, so a loop walking the old Vector is not disturbed.
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        return updated;
    }

    private static Vector removed(Vector listeners, Object listener)
    {
        Vector updated = (Vector)listeners.clone();
        updated.removeElement(listener);
        return updated;
    }
}
