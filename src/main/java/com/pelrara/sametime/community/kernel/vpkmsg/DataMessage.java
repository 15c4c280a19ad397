package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

public class DataMessage extends VpkMessage {

    public DataMessage(int channel,int instanceId, byte[] data) throws IOException
    {
        super(MessageTypes.DATA,channel);
        writeInt(instanceId);
        writeBytes(data);
    }
    
    public DataMessage(int channel,int instanceId) throws IOException
    {
        super(MessageTypes.DATA,channel);
        writeInt(instanceId);
    }
}
