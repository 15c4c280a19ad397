package com.pelrara.sametime.community.kernel.connhandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The listeners of the open channels, by channel id.
 */
class ChannelRegistry
{
    private Hashtable channels = new Hashtable();

    void addChannel(int channelId, ChannelMessageListener listener)
    {
        channels.put(Integer.valueOf(channelId), listener);
    }

    void removeChannel(int channelId)
    {
        channels.remove(Integer.valueOf(channelId));
    }

    ChannelMessageListener getChannel(int channelId)
    {
        return (ChannelMessageListener)channels.get(Integer.valueOf(channelId));
    }

    /**
     * Forgets every channel of the listener; a null listener has none.
     */
    synchronized void removeListener(ChannelMessageListener listener)
    {
        Enumeration ids = channels.keys();
        while(ids.hasMoreElements())
        {
            Object id = ids.nextElement();
            if(channels.get(id) == listener)
                channels.remove(id);
        }
    }

    /**
     * Maps each listener to the Vector of its ids among those given; unknown ids are left out.
     */
    synchronized Hashtable groupByListener(int channelIds[])
    {
        Hashtable groups = new Hashtable();
        for(int i = 0; i < channelIds.length; i++)
        {
            ChannelMessageListener listener = getChannel(channelIds[i]);
            if(listener == null)
                continue;
            Vector ids = (Vector)groups.get(listener);
            if(ids == null)
            {
                ids = new Vector();
                groups.put(listener, ids);
            }
            ids.addElement(Integer.valueOf(channelIds[i]));
        }
        return groups;
    }
}
