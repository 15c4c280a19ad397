package com.pelrara.sametime.community.kernel.connhandler;

import com.pelrara.sametime.community.kernel.vpkmsg.IncomingMessage;

import java.io.IOException;

public interface ChannelListener2 
{
    public void handleMessage(IncomingMessage message) throws IOException;
}
