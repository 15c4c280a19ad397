/*
 * Callbacks for the life of one channel, each given the ChannelEvent that describes the change.
 */
package com.pelrara.sametime.community;

import java.util.EventListener;

public interface ChannelListener extends EventListener
{
    public void channelOpened(ChannelEvent event);

    public void channelOpenFailed(ChannelEvent event);

    public void channelClosed(ChannelEvent event);

    public void channelMsgReceived(ChannelEvent event);
}
