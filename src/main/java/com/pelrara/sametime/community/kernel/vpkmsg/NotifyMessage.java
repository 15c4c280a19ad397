/*
 * Builds a BROADCAST message holding one UTF string; on receipt, every plain channel listener gets
 * its own clone.
 */
package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

public class NotifyMessage extends VpkMessage 
{
    public NotifyMessage(int channel_id, String notify) throws IOException
    {
        super(MessageTypes.BROADCAST, channel_id );
        this.writeUTF(notify);
    }  
}
