/*
 * Creates and accepts instant-message sessions over the community channel service. The constructor
 * registers the component with the session and subscribes it to offered channels. createIm opens a
 * channel whose create data is the Im type as four big-endian bytes. channelReceived reads those
 * same four bytes back from each incoming Im channel to decide whether to take it. A type list,
 * changed under the component's lock, filters the offers, and a copy-on-write listener vector is
 * told of each taken Im.
 */
package com.pelrara.sametime.im;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.ChannelServiceListener;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUser;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * The instant messaging component. An Im is a channel of service type IM_SERVICE_TYPE to the
 * partner, whose create data is the Im type; one offered to us is accepted if its type is
 * registered, else left to be refused.
 */
public class ImComp extends STComp implements InstantMessagingService, ChannelServiceListener
{
    public static final String COMP_NAME = "com.pelrara.sametime.im.ImComp";
    /**
     * Marks a channel as an Im; channelReceived ignores incoming channels of any other service
     * type.
     */
    static final int IM_SERVICE_TYPE = 0x1000;
    public static final int TYPE_ALREADY_REGISTERED = 0x80002004;
    public static final int TYPE_NOT_REGISTERED = 0x80002005;

    private ChannelService channelService;
    private Vector imTypes = new Vector();
    private Vector listeners = new Vector();

    public ImComp(STSession session) throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        session.registerComponent(getName(), this);
        channelService = (ChannelService)session.getCompApi(STBase.COMP_NAME);
        channelService.addChannelServiceListener(this);
    }

    public Im createIm(STUser partner, EncLevel encLevel, int imType)
    {
        // The type goes out as four big-endian bytes, e.g. type 1 as 00 00 00 01, matching the
        // getInt in channelReceived. The login id is rebuilt from the partner's id and community
        // name.
        Channel channel = channelService.createChannel(IM_SERVICE_TYPE, 0, 1, encLevel,
            ByteBuffer.allocate(4).putInt(imType).array(),
            new STLoginId(partner.getId().getId(), partner.getId().getCommunityName()));
        return new Im(channel, partner, imType);
    }

    public synchronized int registerImType(int imType)
    {
        // A duplicate is refused rather than stored twice, so one unregisterImType removes a type
        // completely.
        if(imTypes.contains(Integer.valueOf(imType)))
            return TYPE_ALREADY_REGISTERED;
        imTypes.addElement(Integer.valueOf(imType));
        return 0;
    }

    public synchronized int unregisterImType(int imType)
    {
        return imTypes.removeElement(Integer.valueOf(imType)) ? 0 : TYPE_NOT_REGISTERED;
    }

    public synchronized void addImServiceListener(ImServiceListener listener)
    {
        // The vector is copied on write because channelReceived loops over the vector it read
        // without the lock. A listener added during a dispatch is first told of the next offer.
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        listeners = updated;
    }

    /**
     * The service listeners are told of the new Im before it is accepted, so that they can
     * listen to it from its first message.
     */
    public void channelReceived(ChannelEvent event)
    {
        Channel channel = event.getChannel();
        if(channel.getServiceType() != IM_SERVICE_TYPE)
            return;
        // Create data shorter than four bytes makes getInt throw BufferUnderflowException.
        int imType = ByteBuffer.wrap(channel.getCreateData()).getInt();
        if(!imTypes.contains(Integer.valueOf(imType)))
            return;
        // Only offers of a registered type are marked consumed; the returns above leave any other
        // offer unconsumed.
        event.setConsumed(true);
        Im im = new Im(channel, channel.getRemoteUser(), imType);
        ImEvent imEvent = new ImEvent(this, ImEvent.IM_RECEIVED, im, 0, null, 0, 0, null);
        Vector current = listeners;
        for(int i = 0; i < current.size(); i++)
            ((ImServiceListener)current.elementAt(i)).imReceived(imEvent);
        channel.accept();
    }
}
