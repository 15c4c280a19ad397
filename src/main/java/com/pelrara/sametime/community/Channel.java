package com.pelrara.sametime.community;

import com.pelrara.sametime.community.kernel.connhandler.ConnectionEventListener;
import com.pelrara.sametime.community.kernel.connhandler.ConnectionHandler;
import com.pelrara.sametime.community.kernel.enc.CipherParams;
import com.pelrara.sametime.community.kernel.vpkmsg.DataMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.EncryptedSendMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.IncomingMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.MessageTypes;
import com.pelrara.sametime.community.kernel.vpkmsg.SendMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.RandomGenerator;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * A channel to a service of the server or to another user. While it is open or opening it is
 * the listener of its id in the ConnectionHandler, so the connection's loss closes it too.
 * One asked for with an encryption level above none sends a Diffie-Hellman public key in its
 * create; if the accept carries the other side's, the agreed key encrypts its data with RC2.
 */
public class Channel implements ConnectionEventListener
{
    /** Accepted: the accepting side's cipher parameters. */
    static final short ACCEPT = MessageTypes.ACCEPT;
    /** Closed or refused: int reason, bytes data. */
    static final short CLOSE = MessageTypes.CLOSE;

    private static final int NEW = 0;
    private static final int OPENING = 1;
    private static final int OPEN = 2;
    private static final int CLOSED = 3;

    private STBase base;
    private int id;
    private int serviceType;
    private int protocolType;
    private int protocolVersion;
    private EncLevel encLevel;
    private byte createData[];
    private STLoginId loginId;
    private STUserInstance remoteUser;
    private int state = NEW;
    private byte privateKey[];
    /** The creator's public key, on a channel offered to us. */
    byte peerKey[] = new byte[0];
    /** The agreed RC2 key; null while the channel is plain. */
    private byte key[];
    private Vector listeners = new Vector();

    Channel(STBase base, int id, int serviceType, int protocolType, int protocolVersion, EncLevel encLevel,
            byte createData[], STLoginId loginId, STUserInstance remoteUser)
    {
        this.base = base;
        this.id = id;
        this.serviceType = serviceType;
        this.protocolType = protocolType;
        this.protocolVersion = protocolVersion;
        this.encLevel = encLevel;
        this.createData = createData;
        this.loginId = loginId;
        this.remoteUser = remoteUser;
        if(remoteUser != null)
            state = OPENING;
    }

    public int getServiceType()
    {
        return serviceType;
    }

    public byte[] getCreateData()
    {
        return createData;
    }

    /**
     * The user who created a channel offered to us; null for our own channels.
     */
    public STUserInstance getRemoteUser()
    {
        return remoteUser;
    }

    public synchronized boolean isOpen()
    {
        return state == OPEN;
    }

    public synchronized boolean isEncrypted()
    {
        return key != null;
    }

    public synchronized void addChannelListener(ChannelListener listener)
    {
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        listeners = updated;
    }

    /**
     * Offers a new channel to the other side.
     */
    public void open()
    {
        synchronized(this)
        {
            if(state != NEW)
                return;
            state = OPENING;
        }
        base.register(this);
        try
        {
            base.send(new SendMessage(id, serviceType, loginId, protocolType, protocolVersion, 0, 0,
                createData, new CipherParams(publicKey()), (byte)0));
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
    }

    /**
     * Accepts a channel offered to us.
     */
    public void accept()
    {
        byte publicKey[];
        synchronized(this)
        {
            if(state != OPENING || remoteUser == null)
                return;
            state = OPEN;
            publicKey = publicKey();
            agree(peerKey);
        }
        try
        {
            VpkMessage msg = new VpkMessage(ACCEPT, id);
            new CipherParams(publicKey).writeTo(msg);
            base.send(msg);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        fire(ChannelEvent.CHANNEL_OPENED, 0, (short)0, null);
    }

    /**
     * Closes the channel, or refuses one offered to us; the other side gets the reason and data.
     */
    public void close(int reason, byte data[])
    {
        synchronized(this)
        {
            if(state == CLOSED || state == NEW)
            {
                state = CLOSED;
                return;
            }
            state = CLOSED;
        }
        base.unregister(this);
        try
        {
            VpkMessage msg = new VpkMessage(CLOSE, id);
            msg.writeInt(reason);
            msg.writeBytes(data == null ? new byte[0] : data);
            base.send(msg);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
    }

    /**
     * The flag is not used.
     */
    public void sendMsg(short type, byte data[], boolean flag)
    {
        try
        {
            if(key == null)
                base.send(new DataMessage(id, type, data));
            else
                base.send(new EncryptedSendMessage(id, 0, 0, type, cipher(0).doFinal(data), new CipherParams(new byte[0]),
                    (byte)0));
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
    }

    int getId()
    {
        return id;
    }

    public void handleMessage(IncomingMessage msg) throws IOException
    {
        switch(msg.getMessageType())
        {
            case ACCEPT:
                byte acceptKey[] = new CipherParams(msg).getKey();
                synchronized(this)
                {
                    if(state != OPENING)
                        return;
                    state = OPEN;
                    agree(acceptKey);
                }
                fire(ChannelEvent.CHANNEL_OPENED, 0, (short)0, null);
                break;
            case CLOSE:
                int reason = msg.readInt();
                closed(reason, msg.readBytes());
                break;
            case MessageTypes.DATA:
                short type = (short)msg.readInt();
                fire(ChannelEvent.CHANNEL_MSG_RECEIVED, 0, type, msg.readBytes());
                break;
            case MessageTypes.ENCRYPTED_DATA:
                msg.readInt();
                msg.readInt();
                short encryptedType = (short)msg.readInt();
                fire(ChannelEvent.CHANNEL_MSG_RECEIVED, 0, encryptedType, cipher(1).doFinal(msg.readBytes()));
                break;
        }
    }

    /**
     * Our Diffie-Hellman public key; empty for a channel that is not to be encrypted.
     */
    private byte[] publicKey()
    {
        if(encLevel == EncLevel.ENC_LEVEL_NONE)
            return new byte[0];
        DiffieHellman dh = new DiffieHellman(DiffieHellman.Default_Modulus, DiffieHellman.Default_Base);
        privateKey = dh.generatePrivateKey(RandomGenerator.getRandomGenerator());
        return dh.generatePublicKey(privateKey);
    }

    /**
     * Takes the last 16 bytes of the agreed value as the key, if both sides sent a public key.
     */
    private void agree(byte peerPublicKey[])
    {
        if(privateKey == null || peerPublicKey.length == 0)
            return;
        byte value[] = new DiffieHellman(DiffieHellman.Default_Modulus, DiffieHellman.Default_Base)
            .generateAgreedValue(privateKey, peerPublicKey);
        key = Arrays.copyOfRange(value, value.length - 16, value.length);
    }

    /**
     * Mode 0 encrypts, 1 decrypts.
     */
    private RC2Cipher cipher(int mode)
    {
        RC2Cipher cipher = new RC2Cipher();
        cipher.init(mode, key);
        return cipher;
    }

    /**
     * Reports the end of the channel: as a failed open if it never opened.
     */
    private void closed(int reason, byte data[])
    {
        boolean opened;
        synchronized(this)
        {
            if(state == CLOSED)
                return;
            opened = state == OPEN;
            state = CLOSED;
        }
        base.unregister(this);
        fire(opened ? ChannelEvent.CHANNEL_CLOSED : ChannelEvent.CHANNEL_OPEN_FAILED, reason, (short)0, data);
    }

    private void fire(int eventId, int reason, short type, byte data[])
    {
        ChannelEvent event = new ChannelEvent(this, eventId, this, reason, type, data);
        Vector current = listeners;
        for(int i = 0; i < current.size(); i++)
        {
            ChannelListener listener = (ChannelListener)current.elementAt(i);
            switch(eventId)
            {
                case ChannelEvent.CHANNEL_OPENED:
                    listener.channelOpened(event);
                    break;
                case ChannelEvent.CHANNEL_OPEN_FAILED:
                    listener.channelOpenFailed(event);
                    break;
                case ChannelEvent.CHANNEL_CLOSED:
                    listener.channelClosed(event);
                    break;
                default:
                    listener.channelMsgReceived(event);
            }
        }
    }

    public void connected(ConnectionHandler handler)
    {
    }

    public void disconnected(int reason, ConnectionHandler handler)
    {
        closed(reason, null);
    }

    public void connectFailed(ConnectionHandler handler)
    {
    }

    public void dispatchFailed(ConnectionHandler handler)
    {
    }
}
