/*
 * Builds a SEND message addressed to sendTo. The body is a zero int, the service type, the id
 * written by dump, the protocol type and version, the read offset and length, the data bytes, a
 * false flag, the cipher parameters, a zero int, a false flag, another zero int and the flag byte.
 * The zeros and false flags are written whatever the arguments are.
 */
package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.community.kernel.enc.CipherParams;
import com.pelrara.sametime.core.types.STId;

import java.io.IOException;

public class SendMessage extends VpkMessage {

	public SendMessage(int channelId, int serviceType, STId sendTo,
								     int protocolType, int protocolVersion, int asrmReadOffset, int asrmReadLength,
								     byte[] arrayData, CipherParams cipherParams, byte PidFlag) throws IOException
								     
	{
	    super(MessageTypes.SEND,channelId);
	    
		this.writeInt(0		                       );
		this.writeInt(serviceType                  );
		sendTo.dump(this                            );
		this.writeInt(protocolType                 );
		this.writeInt(protocolVersion              );
		this.writeInt(asrmReadOffset               );
		this.writeInt(asrmReadLength               );
		this.writeBytes(arrayData                  );
		this.writeBoolean(false                   );
		cipherParams.writeTo(this              );
		this.writeInt(0	                          );
		this.writeBoolean(false                   );
		this.writeInt(0		                          );
		this.writeByte(PidFlag                       );
	}
}
