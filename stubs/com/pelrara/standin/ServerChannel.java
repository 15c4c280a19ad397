/*
 * Stand-in for the community server (see CommunityServer): one end of a channel, the one on a
 * client's connection. Its other end is a channel of another client, or a service.
 */
package com.pelrara.standin;

import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUserInstance;

import java.io.IOException;

public class ServerChannel
{
    final ClientSession session;
    final int id;
    final int serviceType;
    final int protocolType;
    final int protocolVersion;
    final byte createData[];
    final byte cipher[];
    final STId target;
    ServerChannel peer;
    ServerService service;

    ServerChannel(ClientSession session, int id, int serviceType, int protocolType, int protocolVersion,
                  byte createData[], byte cipher[], STId target)
    {
        this.session = session;
        this.id = id;
        this.serviceType = serviceType;
        this.protocolType = protocolType;
        this.protocolVersion = protocolVersion;
        this.createData = createData;
        this.cipher = cipher;
        this.target = target;
    }

    /** The user on whose connection this end is. */
    public STUserInstance getUser()
    {
        return session.user;
    }

    public byte[] getCreateData()
    {
        return createData;
    }

    /** The login id the channel was created for. */
    public STId getTarget()
    {
        return target;
    }

    public void accept() throws IOException
    {
        accepted(new byte[0]);
    }

    void accepted(byte key[]) throws IOException
    {
        VpkMessage msg = new VpkMessage((short)7, id);
        msg.writeBytes(key);
        session.send(msg);
    }

    /** Sends a message of the channel to this end's client. */
    public void send(int type, byte data[]) throws IOException
    {
        VpkMessage msg = new VpkMessage((short)3, id);
        msg.writeInt(type);
        msg.writeBytes(data);
        session.send(msg);
    }

    /** Passes a message body on to this end's client as it came. */
    void relay(short type, byte body[]) throws IOException
    {
        VpkMessage msg = new VpkMessage(type, id);
        msg.write(body);
        session.send(msg);
    }

    /** Closes this end, telling its client. */
    public void close(int reason, byte data[]) throws IOException
    {
        session.channels.remove(Integer.valueOf(id));
        VpkMessage msg = new VpkMessage((short)8, id);
        msg.writeInt(reason);
        msg.writeBytes(data == null ? new byte[0] : data);
        session.send(msg);
    }
}
