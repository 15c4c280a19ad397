/*
 * Builds a DATA message for a channel whose body starts with the caller's int message type,
 * followed by the data bytes unless the two-argument constructor is used.
 */
package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

public class DataMessage extends VpkMessage {

    public DataMessage(int channel,int messageType, byte[] data) throws IOException
    {
        super(MessageTypes.DATA,channel);
        writeInt(messageType);
        writeBytes(data);
    }
    
    public DataMessage(int channel,int messageType) throws IOException
    {
        super(MessageTypes.DATA,channel);
        writeInt(messageType);
    }
}
