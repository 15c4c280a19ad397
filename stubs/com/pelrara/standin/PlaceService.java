/*
 * Stand-in for the community server's place service (see CommunityServer): places by name, each
 * with its members under the short ids that the place's channel messages carry. It tells a
 * joiner the members, tells the others who enters and leaves, and relays text and data.
 */
package com.pelrara.standin;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PlaceService implements ServerService
{
    public static final int SERVICE_TYPE = 0x8000001B;
    /** A user who is in the place already enters it again. */
    public static final int ALREADY_IN_PLACE = 0x80000203;

    /** Place name to its Place. */
    private Hashtable places = new Hashtable();
    /** Channel to the Place it is a member of. */
    private Hashtable placeOf = new Hashtable();

    private static class Place
    {
        String name;
        String displayName;
        short lastId = 0;
        Vector members = new Vector();
        Hashtable ids = new Hashtable();
    }

    public synchronized void channelCreated(ServerChannel channel)
    {
        try
        {
            NdrInputStream in = new NdrInputStream(channel.getCreateData());
            String name = in.readUTF();
            Place place = (Place)places.get(name);
            if(place == null)
            {
                place = new Place();
                place.name = name;
                place.displayName = in.readUTF();
                places.put(name, place);
            }
            for(int i = 0; i < place.members.size(); i++)
                if(((ServerChannel)place.members.elementAt(i)).getUser().equals(channel.getUser()))
                {
                    channel.close(ALREADY_IN_PLACE, null);
                    return;
                }
            short id = ++place.lastId;
            NdrOutputStream entered = new NdrOutputStream();
            entered.writeShort(id);
            channel.getUser().dump(entered);
            sendToOthers(place, null, 2, entered.toByteArray());
            place.members.addElement(channel);
            place.ids.put(channel, Short.valueOf(id));
            placeOf.put(channel, place);

            NdrOutputStream users = new NdrOutputStream();
            users.writeUTF(place.name);
            users.writeUTF(place.displayName);
            users.writeBoolean(true);
            users.writeBoolean(false);
            users.writeUTF("");
            users.writeShort(0);
            users.writeInt(place.members.size());
            for(int i = 0; i < place.members.size(); i++)
            {
                ServerChannel member = (ServerChannel)place.members.elementAt(i);
                users.writeShort(((Short)place.ids.get(member)).shortValue());
                member.getUser().dump(users);
            }
            channel.accept();
            channel.send(0, users.toByteArray());
        }
        catch(IOException e)
        {
            // the client is gone; its session closes the channel
        }
    }

    /**
     * Type 4, text or data, goes to the other members behind the sender's id and an int 0.
     */
    public synchronized void messageReceived(ServerChannel channel, int type, byte data[])
    {
        Place place = (Place)placeOf.get(channel);
        if(place == null || type != 4)
            return;
        NdrOutputStream out = new NdrOutputStream();
        try
        {
            out.writeShort(((Short)place.ids.get(channel)).shortValue());
            out.writeInt(0);
            out.write(data);
        }
        catch(IOException e) { }
        sendToOthers(place, channel, 4, out.toByteArray());
    }

    public synchronized void channelClosed(ServerChannel channel, int reason, byte data[])
    {
        Place place = (Place)placeOf.remove(channel);
        if(place == null)
            return;
        place.members.removeElement(channel);
        NdrOutputStream left = new NdrOutputStream();
        try
        {
            left.writeShort(((Short)place.ids.remove(channel)).shortValue());
        }
        catch(IOException e) { }
        sendToOthers(place, channel, 3, left.toByteArray());
        if(place.members.isEmpty())
            places.remove(place.name);
    }

    private void sendToOthers(Place place, ServerChannel from, int type, byte data[])
    {
        for(int i = 0; i < place.members.size(); i++)
            if(place.members.elementAt(i) != from)
                try
                {
                    ((ServerChannel)place.members.elementAt(i)).send(type, data);
                }
                catch(IOException e)
                {
                    // that member's client is gone; its session closes its channel
                }
    }
}
