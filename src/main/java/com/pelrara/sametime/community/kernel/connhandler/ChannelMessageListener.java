/*
 * Receives the server messages routed to one channel id; STBase implements it through
 * ConnectionEventListener.
 */
package com.pelrara.sametime.community.kernel.connhandler;

import com.pelrara.sametime.community.kernel.vpkmsg.IncomingMessage;

import java.io.IOException;

public interface ChannelMessageListener 
{
    public void handleMessage(IncomingMessage message) throws IOException;
}
