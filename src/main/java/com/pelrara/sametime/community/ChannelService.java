package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;

/**
 * Channels to a service of the server or to another user.
 */
public interface ChannelService extends STCompApi
{
    /**
     * A channel that is not open yet. It goes to the server's service of this type if there is
     * one, else to the user of the login id.
     */
    public Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel,
                                 byte createData[], STLoginId loginId);

    /**
     * The listener is offered the channels that others create to this user.
     */
    public void addChannelServiceListener(ChannelServiceListener listener);
}
