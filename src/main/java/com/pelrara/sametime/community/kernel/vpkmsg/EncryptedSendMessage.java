/*
 * Builds an ENCRYPTED_DATA message: start position, byte count and type as ints, then the bytes, a
 * false flag, the cipher parameters and the one-byte flag, in that order. On receipt, this type is
 * routed through the channel registry only.
 */
package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.community.kernel.enc.CipherParams;

import java.io.IOException;

public class EncryptedSendMessage extends VpkMessage {

	public EncryptedSendMessage(int channelId, 
									int iMsgWriteStartPos,
									int iMsgWriteBytes,
									int iMsgType,
									byte[] bytesToSend,	
									CipherParams cipherParams, 
									byte iPidFlag                        ) throws IOException{
				
		super(MessageTypes.ENCRYPTED_DATA, channelId);
		
		this.writeInt(iMsgWriteStartPos  );
		this.writeInt(iMsgWriteBytes     );
		this.writeInt(iMsgType           );
		this.writeBytes(bytesToSend      );
		this.writeBoolean(false         );
		cipherParams.writeTo(this                    );
		this.writeByte(iPidFlag                                );
	
	}
}
