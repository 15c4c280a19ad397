/*
 * Stand-in for the community server (see CommunityServer): the connection of one client. It
 * reads the frames, logs the client in, and relays its channels and multicasts.
 */
package com.pelrara.standin;

import com.pelrara.sametime.community.kernel.vpkmsg.IncomingMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

class ClientSession implements Runnable
{
    /** A login refused: unknown user or wrong password. */
    static final int LOGIN_REFUSED = 0x80000211;
    /** A channel to a user who is not logged in. */
    static final int USER_NOT_FOUND = 0x80000201;
    /** The other end's client left. */
    static final int PEER_LEFT = 0x80000019;

    private CommunityServer server;
    private InputStream in;
    private OutputStream out;
    STUserInstance user;
    Hashtable channels = new Hashtable();
    private int lastOfferedId = 0;
    private AtomicBoolean closed = new AtomicBoolean();

    /**
     * The input is read by run; an HTTP side passes null and feeds the frames to read instead.
     */
    ClientSession(CommunityServer server, InputStream in, OutputStream out)
    {
        this.server = server;
        this.in = in;
        this.out = out;
    }

    void send(VpkMessage msg) throws IOException
    {
        NdrOutputStream frame = new NdrOutputStream();
        frame.writeBytes(msg.toByteArray());
        write(frame.toByteArray());
    }

    /**
     * A client found gone ends its own session, not the one of the sender; false then.
     */
    boolean write(byte data[])
    {
        try
        {
            synchronized(this)
            {
                out.write(data);
                out.flush();
            }
            return true;
        }
        catch(IOException e)
        {
            close();
            return false;
        }
    }

    public void run()
    {
        try
        {
            DataInputStream frames = new DataInputStream(in);
            while(read(frames));
        }
        catch(IOException e)
        {
            // a malformed frame, or the connection is gone
        }
        close();
    }

    /**
     * Reads and handles one frame; false at the end of the input or for a frame not understood.
     */
    boolean read(DataInputStream in) throws IOException
    {
        int first = in.read();
        if(first < 0)
            return false;
        if((first & 0x80) != 0)
        {
            // a keep-alive, answered in kind
            synchronized(this)
            {
                out.write(0x80);
                out.flush();
            }
            return true;
        }
        byte body[] = new byte[(first << 24) | (in.readUnsignedByte() << 16) | in.readUnsignedShort()];
        in.readFully(body);
        return handle(new IncomingMessage(body));
    }

    /**
     * Returns false for a frame that is not understood.
     */
    private boolean handle(IncomingMessage msg) throws IOException
    {
        int id = msg.getChannelId();
        ServerChannel channel = (ServerChannel)channels.get(Integer.valueOf(id));
        if(user == null)
            return msg.getMessageType() == 0 && login(msg);
        switch(msg.getMessageType())
        {
            case 2:
                msg.readInt();
                int serviceType = msg.readInt();
                STId target = new STId(msg.readUTF(), msg.readUTF());
                int protocolType = msg.readInt();
                int protocolVersion = msg.readInt();
                msg.readInt();
                msg.readInt();
                byte createData[] = msg.readBytes();
                msg.readBoolean();
                channel = new ServerChannel(this, id, serviceType, protocolType, protocolVersion, createData,
                    msg.readBytes(), target);
                channels.put(Integer.valueOf(id), channel);
                server.route(channel);
                return true;
            case 7:
                if(channel != null && channel.peer != null)
                    channel.peer.accepted(msg.readBytes());
                return true; // null: closed by the other end meanwhile
            case 8:
                if(channel == null)
                    return true; // closed by the other end meanwhile
                channels.remove(Integer.valueOf(id));
                int reason = msg.readInt();
                byte data[] = msg.readBytes();
                if(channel.peer != null)
                    channel.peer.close(reason, data);
                else if(channel.service != null)
                    channel.service.channelClosed(channel, reason, data);
                return true;
            case 3:
                if(channel == null)
                    return true; // closed by the other end meanwhile
                int type = msg.readInt();
                data = msg.readBytes();
                if(channel.peer != null)
                    channel.peer.send(type, data);
                else if(channel.service != null)
                    channel.service.messageReceived(channel, type, data);
                return true;
            case 6:
                // encrypted data: passed on unread, the server has no key
                if(channel != null && channel.peer != null)
                {
                    byte body[] = new byte[msg.available()];
                    msg.readFully(body);
                    channel.peer.relay((short)6, body);
                }
                return true; // null: closed by the other end meanwhile
            case 34:
                STId recipients[] = new STId[msg.readInt()];
                for(int i = 0; i < recipients.length; i++)
                    recipients[i] = new STId(msg.readUTF(), msg.readUTF());
                server.multiCast(user, recipients, msg.readShort(), msg.readBytes());
                return true;
        }
        return false;
    }

    private boolean login(IncomingMessage msg) throws IOException
    {
        msg.skipBytes(2 + 2 + 4 + 4 + 2 + 4 + 1 + 2);
        if(!msg.readBoolean())
            return false;
        String name = msg.readUTF();
        user = server.login(name, new String(msg.readBytes(), "UTF-8"), this);
        VpkMessage reply = new VpkMessage((short)-32768, 0);
        reply.writeInt(user == null ? LOGIN_REFUSED : 0);
        if(user != null)
        {
            user.dump(reply);
            reply.writeUTF(server.getName());
        }
        send(reply);
        return user != null;
    }

    /**
     * Offers the other end of a channel to this client, under a new id of its own.
     */
    void offer(ServerChannel from) throws IOException
    {
        ServerChannel channel = new ServerChannel(this, --lastOfferedId, from.serviceType, from.protocolType,
            from.protocolVersion, from.createData, from.cipher, from.target);
        channel.peer = from;
        from.peer = channel;
        channels.put(Integer.valueOf(channel.id), channel);
        VpkMessage msg = new VpkMessage((short)2, 0);
        msg.writeInt(channel.id);
        msg.writeInt(from.serviceType);
        msg.writeInt(from.protocolType);
        msg.writeInt(from.protocolVersion);
        from.getUser().dump(msg);
        msg.writeBytes(from.createData);
        msg.writeBytes(from.cipher);
        send(msg);
    }

    /**
     * Ends the connection, closing the other ends of its channels.
     */
    void close()
    {
        // once: closing the other ends may find them gone and close them, which closes back here
        if(closed.getAndSet(true))
            return;
        try
        {
            out.close();
        }
        catch(IOException e) { }
        server.remove(this);
        Enumeration e = channels.elements();
        while(e.hasMoreElements())
        {
            ServerChannel channel = (ServerChannel)e.nextElement();
            try
            {
                if(channel.peer != null)
                    channel.peer.close(PEER_LEFT, null);
                else if(channel.service != null)
                    channel.service.channelClosed(channel, PEER_LEFT, null);
            }
            catch(IOException ex) { }
        }
        channels.clear();
    }
}
