/*
 * Builds the LOGIN message, always on channel 0. The body holds userType, connWayId, instanceId, a
 * zero int, connectReq, four address bytes, a true flag, a zero short, optional extension info and
 * the application string. Extension info follows a true flag only when both its name and data are
 * non-null; otherwise a single false is written in its place.
 */
package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;
import java.net.InetAddress;

public class LoginRequest extends VpkMessage
{
    public LoginRequest(int instanceId,
                        short userType,
                        short connWayId,
                        short connectReq,
                        InetAddress ip,
                        String extInfoName,
                        byte[] extInfoData,
                        String appStr) throws IOException
    {
        super(MessageTypes.LOGIN,0);

        this.writeShort(userType); 
        this.writeShort(connWayId);
        this.writeInt(instanceId);
        this.writeInt(0);
        this.writeShort(connectReq);
   
        byte[] addr;
        byte[] emptyAddr = new byte[4];
        // an IPv6 address does not fit the four bytes
        if(ip == null || ip.getAddress().length != 4)
        { 
            addr = emptyAddr;
        }
        else
        {
            addr = ip.getAddress(); 
        }
        this.write(addr);

        this.writeBoolean(true);
        
        this.writeShort(0);
        
        // write extInfoName, extInfoData into message
        if(extInfoData!=null && extInfoName!=null)
        {
            this.writeBoolean(true);
            this.writeUTF(extInfoName);
            this.writeBytes(extInfoData);
        }
        else
        {
            this.writeBoolean(false);
        }
        if (appStr != null) 
        {
            // getBytes with no charset uses the platform default encoding, so non-ASCII text is
            // encoded differently on different hosts.
            this.writeBytes(appStr.getBytes());
        }
        else
        {
            this.writeInt(0);   // empty
        }	
    }

}
