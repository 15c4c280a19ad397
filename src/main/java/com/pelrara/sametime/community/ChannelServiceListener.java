package com.pelrara.sametime.community;

import java.util.EventListener;

public interface ChannelServiceListener extends EventListener
{
    /**
     * A channel created to this user. A listener that takes it consumes the event and later
     * accepts or closes the channel; one that no listener takes is refused.
     */
    public void channelReceived(ChannelEvent event);
}
