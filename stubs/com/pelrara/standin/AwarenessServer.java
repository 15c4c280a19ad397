/*
 * Stand-in for the community server's awareness service (see CommunityServer). A user is online
 * while a login of theirs holds an awareness channel, with status 1 until they set another, and
 * 0 offline. The attributes of the server and of users come from a settings file of
 * "owner key value" lines, the owner being "server" or a login name; the file is reread when it
 * changes, and the watchers are told what changed or went. Each channel reports the status of
 * the users it watches and their attributes whose keys are in its filter. Layouts:
 * stubs/README.md.
 */
package com.pelrara.standin;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AwarenessServer implements ServerService, Runnable
{
    public static final int SERVICE_TYPE = 0x80000030;
    static final short ONLINE = 1;
    static final short OFFLINE = 0;

    private String attributesFile;
    private long modified;
    /** Owner to a Hashtable of Integer key to String value. */
    private Hashtable attributes;
    /** ServerChannel to its Watcher. */
    private Hashtable watchers = new Hashtable();
    /** Login name of an online user to its Short status. */
    private Hashtable statuses = new Hashtable();
    private Thread poller;

    class Watcher
    {
        /** STId watched to the owner of its attributes. */
        Hashtable watched = new Hashtable();
        Vector filter = new Vector();
    }

    public AwarenessServer(String attributesFile)
    {
        this.attributesFile = attributesFile;
        attributes = read();
    }

    public synchronized void channelCreated(ServerChannel channel)
    {
        try
        {
            channel.accept();
        }
        catch(IOException e) { }
        watchers.put(channel, new Watcher());
        if(!statuses.containsKey(channel.getUser().getId().getId()))
            setStatus(channel.getUser().getId(), ONLINE);
        if(poller == null)
        {
            poller = new Thread(this, "AwarenessServer");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void channelClosed(ServerChannel channel, int reason, byte data[])
    {
        watchers.remove(channel);
        STId user = channel.getUser().getId();
        Enumeration e = watchers.keys();
        while(e.hasMoreElements())
            if(((ServerChannel)e.nextElement()).getUser().getId().equals(user))
                return;
        statuses.remove(user.getId());
        tellStatus(user);
    }

    public synchronized void messageReceived(ServerChannel channel, int type, byte data[])
    {
        Watcher watcher = (Watcher)watchers.get(channel);
        NdrInputStream in = new NdrInputStream(data);
        try
        {
            if(type == 1)
            {
                // filter: report the new keys of what is watched
                Vector added = new Vector();
                for(int n = in.readInt(); n > 0; n--)
                {
                    Integer key = Integer.valueOf(in.readInt());
                    if(!watcher.filter.contains(key))
                    {
                        watcher.filter.addElement(key);
                        added.addElement(key);
                    }
                }
                Enumeration e = watcher.watched.keys();
                while(e.hasMoreElements())
                {
                    STId id = (STId)e.nextElement();
                    sendAttributes(channel, 12, -1, id, valuesOf((String)watcher.watched.get(id)), added);
                }
            }
            else if(type == 2 || type == 3)
            {
                for(int n = in.readInt(); n > 0; n--)
                {
                    boolean server = in.readBoolean();
                    STId id = new STId(in.readUTF(), in.readUTF());
                    if(type == 3)
                    {
                        watcher.watched.remove(id);
                        continue;
                    }
                    String owner = server ? "server" : id.getId();
                    watcher.watched.put(id, owner);
                    if(!server)
                        sendStatus(channel, id);
                    sendAttributes(channel, 12, -1, id, valuesOf(owner), watcher.filter);
                }
            }
            else if(type == 4)
                setStatus(channel.getUser().getId(), in.readShort());
            else if(type == 5)
            {
                // a query: fails unless the channel watches the item and it has one of the keys
                int request = in.readInt();
                in.readBoolean();
                STId id = new STId(in.readUTF(), in.readUTF());
                Vector keys = new Vector();
                for(int n = in.readInt(); n > 0; n--)
                    keys.addElement(Integer.valueOf(in.readInt()));
                String owner = (String)watcher.watched.get(id);
                if(owner == null || !sendAttributes(channel, 14, request, id, valuesOf(owner), keys))
                {
                    NdrOutputStream out = new NdrOutputStream();
                    out.writeInt(request);
                    id.dump(out);
                    channel.send(15, out.toByteArray());
                }
            }
        }
        catch(IOException e)
        {
            // a malformed message, or the client is gone
        }
    }

    /**
     * Rereads the settings file about every second while anyone watches.
     */
    public void run()
    {
        while(true)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e) { }
            synchronized(this)
            {
                if(watchers.isEmpty())
                {
                    poller = null;
                    return;
                }
                if(new File(attributesFile).lastModified() != modified)
                    reread();
            }
        }
    }

    private void reread()
    {
        Hashtable old = attributes;
        attributes = read();
        Enumeration channels = watchers.keys();
        while(channels.hasMoreElements())
        {
            ServerChannel channel = (ServerChannel)channels.nextElement();
            Watcher watcher = (Watcher)watchers.get(channel);
            Enumeration e = watcher.watched.keys();
            while(e.hasMoreElements())
            {
                STId id = (STId)e.nextElement();
                String owner = (String)watcher.watched.get(id);
                Hashtable before = old.containsKey(owner) ? (Hashtable)old.get(owner) : new Hashtable();
                Hashtable after = valuesOf(owner);
                Vector changed = new Vector();
                try
                {
                    for(int i = 0; i < watcher.filter.size(); i++)
                    {
                        Object key = watcher.filter.elementAt(i);
                        if(after.containsKey(key) && !after.get(key).equals(before.get(key)))
                            changed.addElement(key);
                        else if(!after.containsKey(key) && before.containsKey(key))
                        {
                            NdrOutputStream out = new NdrOutputStream();
                            id.dump(out);
                            out.writeInt(((Integer)key).intValue());
                            channel.send(13, out.toByteArray());
                        }
                    }
                    sendAttributes(channel, 12, -1, id, after, changed);
                }
                catch(IOException ex) { }
            }
        }
    }

    /**
     * The file's attributes by owner; none if it can't be read.
     */
    private Hashtable read()
    {
        Hashtable all = new Hashtable();
        File file = new File(attributesFile);
        modified = file.lastModified();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for(String line = in.readLine(); line != null; line = in.readLine())
            {
                String fields[] = line.trim().split(" +", 3);
                if(fields.length < 3 || line.startsWith("#"))
                    continue;
                if(!all.containsKey(fields[0]))
                    all.put(fields[0], new Hashtable());
                ((Hashtable)all.get(fields[0])).put(Integer.valueOf(fields[1]), fields[2]);
            }
            in.close();
        }
        catch(IOException e) { }
        return all;
    }

    private Hashtable valuesOf(String owner)
    {
        return attributes.containsKey(owner) ? (Hashtable)attributes.get(owner) : new Hashtable();
    }

    private void setStatus(STId user, short status)
    {
        statuses.put(user.getId(), Short.valueOf(status));
        tellStatus(user);
    }

    private void tellStatus(STId user)
    {
        Enumeration e = watchers.keys();
        while(e.hasMoreElements())
        {
            ServerChannel channel = (ServerChannel)e.nextElement();
            try
            {
                if(((Watcher)watchers.get(channel)).watched.containsKey(user))
                    sendStatus(channel, user);
            }
            catch(IOException ex) { }
        }
    }

    private void sendStatus(ServerChannel channel, STId user) throws IOException
    {
        Short status = (Short)statuses.get(user.getId());
        NdrOutputStream out = new NdrOutputStream();
        user.dump(out);
        out.writeShort(status == null ? OFFLINE : status.shortValue());
        channel.send(11, out.toByteArray());
    }

    /**
     * Sends the values of the keys present, with the request id if it is one; false if none is.
     */
    private boolean sendAttributes(ServerChannel channel, int type, int request, STId id, Hashtable values, Vector keys)
        throws IOException
    {
        NdrOutputStream out = new NdrOutputStream();
        if(request >= 0)
            out.writeInt(request);
        id.dump(out);
        Vector present = new Vector();
        for(int i = 0; i < keys.size(); i++)
            if(values.containsKey(keys.elementAt(i)))
                present.addElement(keys.elementAt(i));
        if(present.isEmpty())
            return false;
        out.writeInt(present.size());
        for(int i = 0; i < present.size(); i++)
        {
            out.writeInt(((Integer)present.elementAt(i)).intValue());
            out.writeUTF((String)values.get(present.elementAt(i)));
        }
        channel.send(type, out.toByteArray());
        return true;
    }
}
