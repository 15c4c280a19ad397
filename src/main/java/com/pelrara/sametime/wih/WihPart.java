/*
 * Carries out WIH requests over community channels and turns channel traffic into notification
 * events. handleEvent maps request ids 1 to 4 to sendData, sendText, leavePlace and enterPlace.
 * The channel callbacks parse incoming messages into WihEvents with the negative ids. records maps
 * each place id to its PlaceRecord, and lookup by channel scans all records by identity. Text and
 * data go out as channel message type 4, whose body begins with an int kind (1 text, 2 data), and
 * readMessage parses that same layout. Logging out drops all records, and stop closes each channel
 * before dropping them.
 */
package com.pelrara.sametime.wih;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STEventListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A part of the WIH service.
Handles the channels of the places entered.
*/
public class WihPart extends STCompPart implements LoginListener, ChannelListener
{
private Vector pendingRecords;
private ChannelService channelService;
private CommunityService community;
/**
 * Keyed by the Integer made in WihComp.enterPlace. Hashtable rejects null keys, so a null place id
 * throws NullPointerException on lookup.
 */
private Hashtable records = new Hashtable();

/** See WihService interface.
@see WihService#sendText
*/
public void sendText(Integer placeId, String text)
 {
    // The explicit check turns an unknown id or a closed channel into a silent no-op, whatever
    // stAssert does.
    Channel chan = channelOf(placeId);
    Debug.stAssert(chan != null && chan.isOpen());
    if (chan == null || !chan.isOpen())
        return;

    NdrOutputStream out = new NdrOutputStream();

    try
    {
        // Kind 1 marks text and matches the messageType == 1 branch in readMessage.
        out.writeInt(1);
        out.writeUTF(text);
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    // Type 4 is the same message type that channelMsgReceived routes to readMessage.
    chan.sendMsg((short)4, out.toByteArray(), true);
}

/**
 * Keeps only the first service of each kind. If the constructor already found them, this does
 * nothing. A community service installed here also gets this object as login listener.
 */
public void setService(STEventListener service)
{
    if (channelService == null && service instanceof ChannelService)
    {
        channelService = (ChannelService)service;
    }

    if (community == null && service instanceof CommunityService)
    {
        community = (CommunityService)service;
        community.addLoginListener(this);
    }
}

/**
 * Dispatches on the message type: 0 is the member list after entry, 2 a user entering, 3 a user
 * leaving, 4 text or data, and 6 or any other type is ignored. A parse IOException is printed and
 * swallowed, so a malformed message produces no event.
 */
public void channelMsgReceived(ChannelEvent event)
{
    Channel channel = event.getChannel();

    PlaceRecord place = recordOf(channel);
    Debug.stAssert(place != null);
    // a message still being handed on as a logout drops the records is ignored
    if (place == null)
        return;

    try
    {
        NdrInputStream data = new NdrInputStream(event.getData());

        switch (event.getMessageType())
        {
            case 2:
                readUserEntered(data, place);
                break;

            case 0:
                readPlaceUsers(data, channel, place);
                break;

            case 3:
                readUserLeft(data, place);
                break;

            case 4:
                readMessage(data, place);
                break;

            case 6:
                break;
        }
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
}

/**
 * Removes the record so the id no longer maps to a channel, then reports ENTER_PLACE_FAILED with
 * the channel's reason code.
 */
public void channelOpenFailed(ChannelEvent event)
{
    Integer id = placeIdOf(event.getChannel());
    Debug.stAssert(id != null);
    PlaceRecord place = (PlaceRecord)records.remove(id);
    WihEvent uevent = new WihEvent(this, // source
        WihEvent.ENTER_PLACE_FAILED, // event id
        id,                          // Place Id
        place.getPlaceInfo(), // Place info
        event.getReason());  // error code
        sendEvent(uevent);
}

public void processSTEvent(STEvent event)
{
   if (event instanceof WihEvent)
      handleEvent((WihEvent)event);
   else
      super.processSTEvent(event);
}

/**
 * Linear scan through recordOf(Channel). Returns null when no record holds this channel.
 */
private Integer placeIdOf(Channel channel) {
   PlaceRecord rec = recordOf(channel);
   if (rec != null) {
      return rec.getPlaceId();
   }
   return null;
}

private PlaceRecord recordOf(Integer placeId) {
   return (PlaceRecord) records.get(placeId);
}

/** Implementation of internal WIH method. */
public void start()
{
    // Only asserts that the constructor or setService found both services.
    Debug.println(this + ": Start Called.");
    Debug.stAssert(channelService != null);
    Debug.stAssert(community != null);
}

private Channel channelOf(Integer placeId) {
   PlaceRecord place = recordOf(placeId);
   if (place != null)
      return place.getChannel();
   return null;
}

/**
 * A channel with no record is ignored. leavePlace removes its record before closing, so if that
 * close triggers this callback, no second PLACE_LEFT is sent.
 */
public void channelClosed(ChannelEvent event)
{
    Channel channel = event.getChannel();
    int reason = event.getReason();

    Integer placeId = placeIdOf(channel);
    if (placeId == null)
        return;

    if (reason == -2147483614) // reopen with the login id carried in the event data
    {
        reopenChannel(placeId, event.getData());
    }
    else
    {
        // Once the record is removed, later sends for this id become no-ops.
        PlaceRecord r = (PlaceRecord)records.remove(placeId);

        WihEvent wevent = new WihEvent(this, WihEvent.PLACE_LEFT, placeId,
            r.getPlaceInfo(),
            reason); // reason code
            sendEvent(wevent);
    }
}

/**
 * Entry is reported only when the type-0 member list arrives, not when the channel opens.
 */
public void channelOpened(ChannelEvent event)
{

}

/** See WihService interface.
@see WihService#sendData
*/
public void sendData(Integer placeId, int dataType, int dataSubType, byte[] data)
 {
    Channel chan = channelOf(placeId);
    Debug.stAssert(chan != null && chan.isOpen());
    if (chan == null || !chan.isOpen())
        return;

    NdrOutputStream out = new NdrOutputStream();

    // Message data is data type(int), and data.
    try
    {
        // Body layout: kind 2, type, subtype, length, bytes. For example, data {7, 8} gives four
        // ints followed by two bytes, 18 bytes in all. A null array is sent as length 0, and the
        // receiver gets an empty array instead.
        out.writeInt(2);       // Type
        out.writeInt(dataType);       // Data type
        out.writeInt(dataSubType);       //  data sub type

        if (data != null)
        {
            out.writeInt(data.length);
            out.write(data);
        }
        else
            out.writeInt(0);
    }
    catch (IOException e)
    {
        Debug.println("Send data - failed to create message");
        e.printStackTrace();
    }

    chan.sendMsg((short)4, out.toByteArray(), true);
}

/** Implementation of internal WIH method. */
public void readMessage(NdrInputStream data, PlaceRecord place) throws IOException
{
    // Layout: short sender id, four skipped bytes, int kind, then the kind's fields. user is null
    // if the sender id has no stored member.
    short userId = data.readShort();
    STUserInstance user = place.getUser(userId);

    data.skip(4);

    WihEvent ev = null;

    int messageType = data.readInt();
    if (messageType == 1)
    {
        String text = data.readUTF();
        ev = new WihEvent(this, WihEvent.TEXT_RECEIVED, place.getPlaceId(), place.getPlaceInfo(), user, text);
    }
    else if (messageType == 2)
    {
        int dataType = data.readInt();
        int dataSubType = data.readInt();
        int length = data.readInt();
        // Checked before allocating. For example, a length of 1000 with 10 bytes left throws, the
        // exception is caught in channelMsgReceived, and no event is sent.
        if (length < 0 || length > data.available())
            throw new IOException("Invalid data length: " + length);

        byte[] buf = new byte[length];
        int result = data.read(buf);

        // Zero-length buffers read 0 rather than -1, so a length of 0 yields an empty array, not
        // null.
        byte[] messageData = result != -1 ? buf : null;
        ev = new WihEvent(this, WihEvent.DATA_RECEIVED, place.getPlaceId(), place.getPlaceInfo(), user, dataType, dataSubType, messageData);
    }

    sendEvent(ev);
}

/** Implementation of internal WIH method. */
public void readUserLeft(NdrInputStream data, PlaceRecord place) throws IOException
{
    short userId = data.readShort();

    // user is null if the id was never added.
    STUserInstance user = place.removeUser(userId);

    WihEvent ev = new WihEvent(this, WihEvent.USER_LEFT_PLACE, place.getPlaceId(), place.getPlaceInfo(), user);
    sendEvent(ev);
}

/** Implementation of internal WIH method. */
public void readUserEntered(NdrInputStream data, PlaceRecord place) throws IOException
{
    short userId = data.readShort();
    STUserInstance user = new STUserInstance(data);

    // An id that is already stored is overwritten by the new user.
    place.addUser(userId, user);

    WihEvent ev = new WihEvent(this, WihEvent.USER_ENTERED_PLACE, place.getPlaceId(), place.getPlaceInfo(), user);
    sendEvent(ev);
}

/** See LoginListener interface. */
public void loggedIn(LoginEvent event)
{
}

/**
 * Both services are looked up under the same name and cast from the same object. If either is
 * absent, setService can fill it in later.
 */
public WihPart(STSession ses) throws DuplicateObjectException
{
    super(WihService.COMP_NAME, ses);
    pendingRecords = new Vector();

    channelService = (ChannelService)ses.getCompApi("com.pelrara.sametime.community.STBase");
    community = (CommunityService)ses.getCompApi("com.pelrara.sametime.community.STBase");
    if (community != null)
        community.addLoginListener(this);
}

/**
 * Compares by identity and returns the first matching record, or null.
 */
private PlaceRecord recordOf(Channel channel)
{
    PlaceRecord r = null;

    Enumeration enumeration = records.elements();
    while (enumeration.hasMoreElements())
    {
        PlaceRecord place = (PlaceRecord) enumeration.nextElement();
        if (place.getChannel() == channel)
        {
            r = place;
            break;
        }
    }
    return r;
}

/** Create a WIH channel with the specified place info and login ID.
@param placeInfo Info for this place
@param loginId AliasId to use for this place
*/
private Channel createChannel(WihInfo placeInfo, STLoginId loginId)
{
   // enterPlace always passes null here. Only reopenChannel supplies a login id.
   if (loginId == null) {
      loginId = new STLoginId("", ""); // anonymous
   }
    // Payload: the place info followed by an int 0.
    NdrOutputStream out = new NdrOutputStream();
    try
    {
        placeInfo.write(out);
        out.writeInt(0);
    }
    catch (IOException e)
    {
        e.printStackTrace();    // Should never happen.
    }

    byte[] data = out.toByteArray();
    // The returned channel is not yet open. Callers add this listener before calling open, so no
    // callback is missed.
    return channelService.createChannel(-2147483621, 0x1d, 1, EncLevel.ENC_LEVEL_NONE,
                                        data, loginId);
}

/**
 * Only request ids 1 to 4 are acted on and consumed. Notification ids are left untouched.
 */
protected void handleEvent(WihEvent event)
{
      int eventId = event.getId();
      switch (eventId)
      {
         case 2: // send text request
             sendText(event.getPlaceId(), event.getText());
             event.setConsumed(true);
             break;
         case 1: // send data request
             sendData(event.getPlaceId(), event.getDataType(), event.getDataSubType(),
                  event.getData());
             event.setConsumed(true);
             break;
         case 3: // leave place request
			leavePlace(event.getPlaceId());
             event.setConsumed(true);
             break;
         case 4: // enter place request
            enterPlace(event.getPlaceId(), event.getPlaceInfo());
            event.setConsumed(true);
            break;
       }
}

/**
 * Compares login ids with the session's own user instance.
 */
private boolean isOwnUser(STUserInstance user)
{
    return community.getLogin().getMyUserInstance().getLoginId().equals(user.getLoginId());
}

/** See LoginListener interface. Drops all place records.
*/
public void loggedOut(LoginEvent event)
{
    // Channels are not closed here. Later callbacks for them find no record, so channelClosed
    // ignores them.
    records.clear();
}

/**
 * Reads the login name from the close data, reports USER_LEFT_PLACE for each member other than the
 * session's own user, clears the members, then creates and opens a new channel with that login on
 * the same PlaceRecord.
 */
private void reopenChannel(Integer placeId, byte[] data)
{
    STLoginId loginId = null;
    String fulluser = ""; 

    DataInputStream in = new NdrInputStream(data);
    try
    {
        fulluser = in.readUTF();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }

    PlaceRecord place = (PlaceRecord)records.get(placeId);
    pendingRecords.addElement(place);

    final Enumeration e = place.getUsers();
    while (e.hasMoreElements())
    {
        STUserInstance user = (STUserInstance)e.nextElement();
        if (!isOwnUser(user))
        {
            WihEvent ev = new WihEvent(this, WihEvent.USER_LEFT_PLACE, place.getPlaceId(), place.getPlaceInfo(), user);
            sendEvent(ev);
        }
    }

    // Cleared so the member list from the new channel starts empty.
    place.clear();

    Channel channel = createChannel(place.getPlaceInfo(), new STLoginId(fulluser, ""));

    place.replaceChannel(channel);
    channel.addChannelListener(this);
    channel.open();
}

/**
 * Layout: WihInfo, an unused short, an int count, then count pairs of (short id, user).
 */
public void readPlaceUsers(NdrInputStream data, Channel chan, PlaceRecord place) throws IOException
{
    WihInfo info = WihInfo.read(data);

    data.readShort(); // not used

    int count = data.readInt();
    // Each entry needs at least two bytes, so this is a loose bound. For example, a count of 5
    // with 3 bytes left throws before allocating.
    if (count < 0 || count > data.available())
        throw new IOException("Invalid user count: " + count);

    STUserInstance users[] = new STUserInstance[count];

    WihEvent uevent = null;
    for (int i = 0; i < count; i++)
    {
        short userId = data.readShort();
        users[i] = new STUserInstance(data);
        place.addUser(userId, users[i]);
    }

    // PLACE_ENTERED carries the WihInfo parsed from this message, not the one stored in the
    // record.
    if (!pendingRecords.contains(place))
        {
            uevent = new WihEvent(this,                       // source
                 WihEvent.PLACE_ENTERED,      // event id
                 place.getPlaceId(),                       // Place Id
                 info,
                users);            // users in the place
                sendEvent(uevent);
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                if (!isOwnUser(users[i]))
                {
                    uevent = new WihEvent(this, WihEvent.USER_ENTERED_PLACE, place.getPlaceId(), place.getPlaceInfo(), users[i]);
                    sendEvent(uevent);
                }

                pendingRecords.removeElement(place);
           }
       }
}


/** Implementation of internal WIH method. */
public void leavePlace(Integer placeId)
{
    Channel channel = channelOf(placeId);
    Debug.stAssert(channel != null && channel.isOpen());
    if (channel == null || !channel.isOpen())
        return;

    // Removed before closing, so a close callback finds no record and sends no second PLACE_LEFT.
    PlaceRecord place = (PlaceRecord)records.remove(placeId);

    channel.close(0, null);
    WihEvent nevent = new WihEvent(this,                                // source
                WihEvent.PLACE_LEFT,                // event id
                placeId,                                     // Place Id
                place.getPlaceInfo(),
                0);               // code
    sendEvent(nevent);
}


/** See WihService interface.
@see WihService#enterPlace
*/
public void enterPlace(Integer placeId, WihInfo placeInfo)
{
    // The record is stored before open so that callbacks raised while opening can find it.
    Channel channel = createChannel(placeInfo, null);
    records.put(placeId, new PlaceRecord(channel, placeId, placeInfo));

    channel.addChannelListener(this);
    channel.open();
}

/** Implementation of internal WIH method. */
public void stop()
{
    Debug.println(this + ": Stop Called.");
    // Stops logout callbacks first, then closes every place channel and drops all records.
    community.removeLoginListener(this);

    Enumeration enumeration = records.elements();
    while (enumeration.hasMoreElements())
        ((PlaceRecord)enumeration.nextElement()).getChannel().close(0, null);

    records.clear();
}
}
