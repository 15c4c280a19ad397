/*
 * Stand-in for the community server's storage service (see CommunityServer): int-keyed string
 * attributes kept per user for as long as the server runs. A store is echoed to its sender and
 * told, as updated keys, to the user's other logins. Layouts: stubs/README.md.
 */
package com.pelrara.standin;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class StorageServer implements ServerService
{
    public static final int SERVICE_TYPE = 0x80000031;
    /** The result of a query for a key not stored. */
    static final int NO_SUCH_KEY = 0x80000301;

    /** Login name to a Hashtable of Integer key to String value. */
    private Hashtable stores = new Hashtable();
    private Vector channels = new Vector();

    public synchronized void channelCreated(ServerChannel channel)
    {
        try
        {
            channel.accept();
            channels.addElement(channel);
        }
        catch(IOException e) { }
    }

    public synchronized void channelClosed(ServerChannel channel, int reason, byte data[])
    {
        channels.removeElement(channel);
    }

    public synchronized void messageReceived(ServerChannel channel, int type, byte data[])
    {
        String name = channel.getUser().getId().getId();
        if(!stores.containsKey(name))
            stores.put(name, new Hashtable());
        Hashtable store = (Hashtable)stores.get(name);
        NdrInputStream in = new NdrInputStream(data);
        try
        {
            int request = in.readInt();
            Integer key = Integer.valueOf(in.readInt());
            if(type == 1)
                store.put(key, new String(in.readBytes(), "UTF-8"));
            String value = (String)store.get(key);
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(request);
            out.writeInt(value == null ? NO_SUCH_KEY : 0);
            out.writeInt(value == null ? 0 : 1);
            if(value != null)
            {
                out.writeInt(key.intValue());
                out.writeBytes(value.getBytes("UTF-8"));
            }
            channel.send(type == 1 ? 11 : 12, out.toByteArray());
            if(type != 1)
                return;
            out = new NdrOutputStream();
            out.writeInt(1);
            out.writeInt(key.intValue());
            for(int i = 0; i < channels.size(); i++)
            {
                ServerChannel other = (ServerChannel)channels.elementAt(i);
                if(other != channel && other.getUser().getId().equals(channel.getUser().getId()))
                    other.send(13, out.toByteArray());
            }
        }
        catch(IOException e)
        {
            // a malformed message, or the client is gone
        }
    }
}
