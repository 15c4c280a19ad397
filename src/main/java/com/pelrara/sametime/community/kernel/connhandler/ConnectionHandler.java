/*
 * Reads length-framed messages from one Connection, routes each to the channel listeners
 * registered for its id, and frames outgoing messages for sending. connect gives a
 * ConnectionFactory the candidate connections and the login bytes, and the factory later calls
 * onConnected, onFailed or onConnectionClosed. The connection feeds onDataReceived, which steps a
 * three-state reader (one length byte, three more length bytes, then the body) and passes each
 * body to dispatchMessage. Listeners live in two places, the channels table and the
 * ChannelRegistry, and the message type decides which one is consulted. The connection field,
 * guarded by this object's lock, marks whose data and close reports still count.
 */
package com.pelrara.sametime.community.kernel.connhandler;

import com.pelrara.sametime.community.kernel.vpkmsg.IncomingMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.MessageTypes;
import com.pelrara.sametime.community.kernel.vpkmsg.MultiCastMessage;
import com.pelrara.sametime.community.kernel.vpkmsg.MultiSendPayload;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.core.util.UtilLibrary;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.ConnectionFactory;
import com.pelrara.sametime.core.util.connection.ConnectionInfo;
import com.pelrara.sametime.core.util.connection.ConnectionListener;
import com.pelrara.sametime.core.util.connection.HttpConnection;
import com.pelrara.sametime.core.util.connection.SocketConnection;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionHandler implements ConnectionListener
{
    /**
     * Which part of a frame the next delivered bytes are: one of LengthReceiveState,
     * LengthPartState or MessagePartState, stepped by expect and reset by connect.
     */
    private int                 state;
    /**
     * Top byte of the body length, kept from the first delivery of a frame to the second.
     */
    private byte                lengthPrefix;
    /**
     * Non-null only while a connection attempt is in progress; onConnected, onFailed and
     * onConnectionClosed clear it, and disconnect cancels it.
     */
    private ConnectionFactory   connector;
    private ChannelRegistry     channelRegistry;
    /**
     * Integer channel id to ConnectionEventListener; it is never edited in place but replaced by
     * an edited clone, so loops that enumerate it outside the lock keep walking the table they
     * started with.
     */
    private Hashtable           channels;
    /**
     * Given to each new connection in onConnected; connect turns -1 into the default 60*1000.
     */
    private long                keepAliveInterval;
    /**
     * Set in onConnected and cleared in onConnectionClosed; data and close reports from any other
     * connection are ignored.
     */
    private Connection          connection = null;
    
    /**
     * Its single byte has the top bit set, the same bit that onDataReceived skips when it expects
     * a length byte.
     */
    private static final byte[] keepAliveData  = new byte[]{(byte) 0x80};

    public ConnectionHandler()
    {
        keepAliveInterval = 60*1000;
        channels          = new Hashtable();
        channelRegistry   = new ChannelRegistry();
        state             = LengthReceiveState;
    }

    /**
     * Starts one connection attempt and returns without waiting; the outcome arrives later through
     * onConnected or onFailed. A call made while connected does nothing, a null template falls
     * back to defaultConnections, and the login message is framed by toBytes before the factory
     * gets it.
     */
    public synchronized void connect(String serverName, Connection[] connectionsTemplate, VpkMessage loginMessage )
    {
        Debug.stAssert(null == connection);
        
        if( null != connection ) return;
        
        if( null == connectionsTemplate ) connectionsTemplate = defaultConnections();
       
        // -1 stands for the default, so setKeepAliveInterval(-1) before connect restores 60*1000.
        keepAliveInterval = (-1 == keepAliveInterval ? 1000*60 : keepAliveInterval);
        //
        // start reading a new message from its length byte
        //
        state = LengthReceiveState;
        setBytesToReceive(1);
        
        synchronized(this)
        {
            connector = new ConnectionFactory();
            connector.startConnecting(connectionsTemplate,serverName,toBytes(loginMessage),this);
        }
    }
    
    /**
     * Ends the current connection or attempt with the given reason. Listeners hear disconnected
     * only once, because onConnectionClosed clears connection before close runs, so a later close
     * report from that connection finds a different field and returns. With no connection set, the
     * pending attempt is cancelled and no listener is told.
     */
    public void disconnect(int disconnectReason)
    {
       Connection closing;
       synchronized(this)
       {
           if(null != connector) connector.cancel();
           closing = connection;
       }
       if(null != closing)
       {
           // reported first, so that a login may follow at once; closed outside the lock,
           // which the connection's thread may be waiting for
           onConnectionClosed(disconnectReason, closing);
           closing.close(disconnectReason);
       }
    }
    
    public synchronized boolean isConnected()
    {
        return null != connection;
    }
    
    /**
     * Returns false without sending when no connection is set; otherwise it hands the framed bytes
     * and the flag to the connection and returns true, which says nothing about delivery.
     */
    public synchronized boolean send(VpkMessage msg, byte PidFlag)
    { 
        if(null != connection) 
        {
            connection.sendMessage(toBytes(msg), PidFlag);
            return true;
        }
        return false;
    }
    /**
     * Registers a listener for connect, close and failure events under a channel id.
     * dispatchMessage casts the same object to ChannelMessageListener to hand it messages for that
     * id, so it must implement both interfaces.
     */
    public synchronized void addListener(int channelId, ConnectionEventListener listener)
    {
        Integer     intId    = new Integer(channelId);
        Hashtable   updTable = (Hashtable) channels.clone(); 
        
        Debug.stAssert(false == updTable.containsKey(intId));
        
        // Once past the assertion, put replaces any listener already stored under the id.
        updTable.put(intId,listener);
        //toggle table
        channels = updTable;
    }
    
    /**
     * Drops the id from the channels table by the same clone and swap, then has the registry
     * forget the removed listener as well.
     */
    public synchronized void removeListener(int channelId)
    {
        Integer intId = new Integer(channelId);
        Hashtable updTable = (Hashtable)channels.clone(); 
        
        ConnectionEventListener listener = 
            (ConnectionEventListener) updTable.remove(intId); 
        
        //remove from the channels cache
        channels = updTable;
            
        //let the channel registry forget the listener as well
        channelRegistry.removeListener(listener);
    }
    /**
     * Registry channels are consulted first for DATA, and are the only ones consulted for TYPE_4,
     * ENCRYPTED_DATA and multi-send. Multicast and the other listed types use only the listeners
     * added by addListener.
     */
    public synchronized void addChannel(int channelId, ChannelMessageListener channelListener) 
    {
        channelRegistry.addChannel(channelId, channelListener);
    }
    public synchronized void removeChannel(int channelId) 
    {
        channelRegistry.removeChannel(channelId);
    }
    /**
     * Takes effect at once on a live connection, and otherwise when the next onConnected applies
     * it.
     */
    public synchronized void setKeepAliveInterval(long keepAliveInterval)
    {
        this.keepAliveInterval = keepAliveInterval;
        if(null != connection)
        {
            connection.setKeepAliveParams(this.keepAliveInterval,keepAliveData);
        }
    }

    public synchronized ConnectionInfo getConnectionInfo()
    {
        if( null == connection ) return(null);
        return( connection.getConnectionInfo());
    }
    
    /**
     * Called by the connection with each chunk it was told to read. The source check runs under
     * the lock and the state switch runs outside it, so expect checks the source again before
     * stepping the state.
     */
    public void onDataReceived(byte[] bytes, Connection source)
    {
        synchronized(this)
        {
            // data of a connection already reported closed must not reach the next login
            if(source != connection) return;
        }
        switch(state)
        {
            case LengthReceiveState:
                
                Debug.stAssert(1 == bytes.length);
                
                // Only a byte with the top bit clear starts a frame; any other byte leaves the
                // state at LengthReceiveState and requests no new byte count.
                if((bytes[0] & 0x80) == 0)
                {
                    lengthPrefix = bytes[0];
                    expect(source, LengthPartState, 3);
                } 
                
                break;
                
            case LengthPartState: 
                {
                    Debug.stAssert( 3 == bytes.length );
                    // reconstruct message length from bytes received
                    int messageLength = (lengthPrefix & 0xFF);
                    // The prefix and the three bytes form a big-endian length whose top bit is
                    // always clear, so it is never negative. For example, 0x00 followed by 0x00
                    // 0x01 0x2C gives 0, then 1, then (1<<8)|0x2C = 300.
                    for(int i = 0; i < bytes.length; ++i) 
                    {
                	    messageLength = (messageLength << 8) | 
                	                    (bytes[i] & 0xFF);
                    }
                    
                    if(Debug.isDebugLevel(5))
                    {
                        Debug.println(5,"Expected message length = "+messageLength);
                    }
                    
                    expect(source, MessagePartState, messageLength);
                    break;
                }

            case MessagePartState:
                // A body that fails to parse or dispatch is logged and reported to every listener
                // as dispatchFailed, and the next line still re-arms the reader, so one bad
                // message does not stop reading.
                try
                {
                    IncomingMessage msg = new IncomingMessage( bytes);
                    dispatchMessage( msg);
                }
                catch (IOException e)
                {
                    Debug.println( "ConHandler: error dispatching message: " + e);
                    notifyConnectionFailed();
                }
                // Runs after both success and failure, asking for the next frame's length byte.
                expect(source, LengthReceiveState, 1);
                break;
            default:
                Debug.stAssert(false);
        }
    }

    // steps the frame read; data of a connection already reported closed, still being handled
    // as the next login starts, steps nothing
    private synchronized void expect(Connection source, int nextState, int numberOfBytes)
    {
        if(source != connection) return;
        state = nextState;
        setBytesToReceive(numberOfBytes);
    }

    /**
     * Does nothing while no connection is set.
     */
    private synchronized void setBytesToReceive(int numberOfBytes)
    {
        if(null != connection)
        {
            connection.setBytesToReceive(numberOfBytes);
        }
    }

    /**
     * Picks the listener by message type. DATA tries the registry and then the channels table;
     * MULTICAST and MULTI_SEND unpack and fan out on their own; the long list of types uses the
     * channels table only; BROADCAST reaches every channels listener; TYPE_4 and ENCRYPTED_DATA
     * use the registry only. Unknown types and ids without a listener are logged and dropped, and
     * IOException propagates to onDataReceived.
     */
    private void dispatchMessage(IncomingMessage msg) throws IOException
    {
        ChannelMessageListener channelListener = null;
        int       channelId = msg.getChannelId();
        
        switch( msg.getMessageType())
        {
            case MessageTypes.DATA: //=3
                channelListener = channelRegistry.getChannel( channelId);
                if (null == channelListener) //fall back to the plain channel listeners
                {
                    channelListener = (ChannelMessageListener)channels.get(new Integer(channelId));
                }
                break;
                
            case MessageTypes.MULTICAST: //=34
                //
                //debug assert to ensure this comes in on channel 0 only.
                Debug.stAssert (0 == channelId);
                // The channel ids for a multicast are named inside its body, so the header id is
                // not used for routing.
                handleMultiCast( msg);
                return;
                
            case MessageTypes.MULTI_SEND: //=5
                // Returns here because each listener receives its own rebuilt message rather than
                // msg.
                dispatchMultiSend(msg);
                return;
                
            case MessageTypes.SEND: //=2
            case MessageTypes.TYPE_17: //=17
            case MessageTypes.LOGIN_REPLY: //=-32768
                
            case MessageTypes.TYPE_NEG_32767: //=-32767
            case MessageTypes.ACCEPT: //=7
            case MessageTypes.CLOSE: //=8
            case MessageTypes.TYPE_9: //=9
                
            case MessageTypes.TYPE_10: //=10
            case MessageTypes.TYPE_11: //=11
            case MessageTypes.TYPE_26: //=26  
            case MessageTypes.TYPE_30: //=30
            case MessageTypes.TYPE_31: //=31
            
            case MessageTypes.TYPE_24: //=24
            case MessageTypes.TYPE_12: //=12
            {
                Integer l_intChannelId = new Integer( channelId );
                channelListener = (ChannelMessageListener)channels.get( l_intChannelId );
                break;
            }
            case MessageTypes.BROADCAST: //=25
            //notify to ALL channels
            {
                // Each listener is handed its own clone of the message rather than the shared
                // instance.
                for( Enumeration elements = channels.elements(); elements.hasMoreElements(); )
                {
                    ChannelMessageListener l_channelListener = (ChannelMessageListener) elements.nextElement();
                    l_channelListener.handleMessage((IncomingMessage)msg.clone());
                }
                return;
            }                
            case MessageTypes.TYPE_4: //=4
            case MessageTypes.ENCRYPTED_DATA: //=6
                channelListener = channelRegistry.getChannel( channelId);
                break;

            default:    //--- should not be here!
                Debug.println( "ConnectionHandler: Unknown message type "+msg.getMessageType());
                return;
        }
        
        if ( null != channelListener){
            // transfer message to the appropriate listener          
            channelListener.handleMessage(msg);
        } else {
            Debug.println( "Message received on a non-existing channel: "+msg);
        }            
    }

    /**
     * The body is an int count, then that many int channel ids, then the payload. Ids are grouped
     * by registry listener, and each listener gets one message holding only its own ids with the
     * shared payload.
     */
    private void dispatchMultiSend(IncomingMessage msg) throws IOException
    {
        Debug.println(5, "ConnectionHandler: Got multi-Send message");
        
        int channelCount = msg.readInt();
        // Each id takes four bytes, so with 12 bytes left at most 3 ids are allowed. A negative or
        // larger count aborts with IOException before any allocation, and onDataReceived reports
        // that as dispatchFailed.
        if(channelCount < 0 || channelCount > msg.available() / 4)
        {
            throw new IOException("Invalid multi-send channel count: " + channelCount);
        }
        
        int[] channelIds = new int[channelCount];
        
        for(int i = 0; i < channelIds.length; ++i) 
        {
            channelIds[i] = msg.readInt();
        }
        
        // Everything after the ids is the payload, which may be empty.
        byte[] payload = new byte[msg.available()];
        msg.readFully(payload);
        Hashtable distributionMap = channelRegistry.groupByListener(channelIds);
        for(Enumeration listeners = distributionMap.keys();listeners.hasMoreElements();)
        {
            ChannelMessageListener  listener = (ChannelMessageListener)listeners.nextElement();
            Vector                chans = (Vector) distributionMap.get(listener);

            listener.handleMessage(buildMultiSendMessage(chans,payload));
        }
    }
    
    /**
     * Re-packs the ids and the payload as MultiSendPayload bytes so the listener reads them as a
     * fresh message; if that fails, it returns null after an assertion.
     */
    private IncomingMessage buildMultiSendMessage(Vector chans, byte[] payload)
    {
        IncomingMessage result = null;
        try 
        {
            MultiSendPayload msgBody = new MultiSendPayload(chans,payload);
            result = new IncomingMessage(msgBody.toByteArray());
        }
        catch(IOException io )
        {
            Debug.stAssert(false);
        }
        return result;
    }
    

   /**
    * Looks only in the channels table and not in the registry, and drops an id that has no
    * listener without logging it. The message is rebuilt as a MultiCastMessage carrying the single
    * channel id, the sender, the type and the payload.
    */
   private void deliverMultiCast( Integer intChannel, STUserInstance sender, 
                                  short type, byte[] payload) throws IOException
   {
       ChannelMessageListener channel = (ChannelMessageListener)channels.get(intChannel);
       if(null == channel) // no listener on this client for the channel named
           return;
       NdrOutputStream msg = new MultiCastMessage( intChannel.intValue(), sender, type, payload);
       channel.handleMessage(new IncomingMessage(msg.toByteArray()));
   } 
  
   /**
    * The body is a flag, the sender, a short type, the payload, an int count and that many channel
    * names. Each name is delivered separately, so one multicast can reach several local channels.
    */
   private void handleMultiCast( IncomingMessage msg) throws IOException
    {
        Debug.println( 5, "ConnectionHandler: Got MultiCast message");
        
        // The read is an argument to stAssert, so the flag is consumed whether or not the check
        // itself does anything.
        Debug.stAssert( true == msg.readBoolean());
        STUserInstance sender = new STUserInstance(msg);
        short type = msg.readShort();
        byte[] payload = msg.readBytes();
        int channelCount = msg.readInt();
       
        for( int index=0; index < channelCount; index++)
        {
            String channelName = msg.readUTF();
            //
            // Only process @c commands
            //
            if (channelName.toUpperCase().startsWith("@C "))
            {
                try
                {
                    //
                    // Format is @c <xx>, where <xx> is the hex channel id.  Strip off
                    // the leading "@c " and parse the rest as hex.
                    //
                    deliverMultiCast(Integer.valueOf(channelName.substring(3),16), 
                        sender, type, payload);
                }
                catch (NumberFormatException e)
                {
		            // A name whose remainder is not hex is logged and skipped, and the remaining
		            // names are still delivered.
		            Debug.printException(3, "MultiCast Message",e); 
                }
            }
            else
            {
                Debug.println( "Invalid MultiCast Channel id: "+channelName);
            }
        } 
    }
   
   /**
    * Resolves the local host name and returns all of its addresses. Any failure, including an
    * empty result, reaches the caller as UnknownHostException.
    */
   private InetAddress[] getLocalAddresses() throws UnknownHostException
   {
       // When StaticProps.m_bNSVendor is set, a privilege is first requested through a class
       // loaded by reflection; if that class or call is unavailable, the exception is swallowed
       // and the lookup runs anyway.
       if( StaticProps.m_bNSVendor)
       {
           try
           {
                Class priv = Class.forName("netscape.security.PrivilegeManager");
                Class args[] = new Class[1];
                args[0] = Class.forName("java.lang.String");
                Method enablePriv = priv.getMethod("enablePrivilege", args);
                Object invokeArgs[] = new Object[1];
                invokeArgs[0] = "UniversalConnect";
                enablePriv.invoke(priv, invokeArgs);          
           }
           catch(Exception ex)
           {
           }
       }
       
       try
       {
           String localHostName = InetAddress.getLocalHost().getHostName();
           Debug.println(4, "Local Machine name = "+localHostName);
           
           InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);
           
           if(null == localAddresses || localAddresses.length == 0)
           {
               throw new UnknownHostException("Couldn't lookup "+localHostName);
           }
               
           return localAddresses;
       }
       catch(Exception ex)
       {
           if(ex instanceof UnknownHostException)
           {
               throw (UnknownHostException)ex;
           }
           
           throw new UnknownHostException("Exception during lookup: "+ex);
       }
   }
   
   /**
    * Returns null when the lookup fails. Otherwise it returns the address whose intFromByteArray
    * value is lowest as an unsigned number, with the earliest address winning ties.
    */
   public InetAddress getLocalAddress()
   {
       InetAddress[] localAddresses = null;
       try 
       {
            localAddresses = getLocalAddresses();
       } 
       catch(UnknownHostException ex)
       {
           return null;
       }
       
       //
       // Choose the lowest ip address
       //
       int lowestIndex = 0;
       int lowestIp = UtilLibrary.intFromByteArray(localAddresses[lowestIndex].getAddress());
       
       // The mask widens each int to a long in 0..4294967295, so an int of -2 becomes 4294967294
       // and ranks above 5.
       for(int i=1;i<localAddresses.length;++i)
       {
           int candidateIp = UtilLibrary.intFromByteArray(localAddresses[i].getAddress());
           // compared unsigned, so that addresses from 128.0.0.0 up count as the higher
           if((candidateIp & 0xFFFFFFFFL) < (lowestIp & 0xFFFFFFFFL))
           {
               lowestIp = candidateIp;
               lowestIndex = i;
           }
       }
       Debug.println(4, "Local machine IP "+localAddresses[lowestIndex]);
       return localAddresses[lowestIndex];
   }
   
   /**
    * Used when connect gets a null template: a SocketConnection built with 1533 and an
    * HttpConnection built with 8082.
    */
   private Connection[] defaultConnections()
   {
       return(new Connection[]{new SocketConnection(1533,5000L),
                               new HttpConnection(8082,5000L)});

   }

    //----------------------Connector callbacks----------------------
    
    public void onConnected(Connection connection)
    {
        // Adopts the connection and gives it the stored keep-alive settings under the lock, then
        // tells every channels listener after the lock is released, so listener code runs without
        // this handler's lock held.
        synchronized(this)
        {
            connector = null;
            this.connection = connection;
            this.connection.setKeepAliveParams(keepAliveInterval,keepAliveData);
        }
        
        // The loop variable hides the field; it walks the table that is current when the loop
        // starts.
        for(Enumeration channels = this.channels.elements();channels.hasMoreElements();)
        {
            ConnectionEventListener listener = 
                (ConnectionEventListener) channels.nextElement();
            listener.connected(this);
        }
    }
    
    /**
     * Reached both from disconnect and from the connection itself. Whichever call comes first
     * clears the fields and tells the listeners.
     */
    public void onConnectionClosed(int disconnectReason, Connection closedConnection)
    {
        synchronized(this)
        {
            // a connection already reported by disconnect is not reported again
            if(closedConnection != connection) return;
            connection = null;
            connector  = null;
        }
        
        for(Enumeration channels = this.channels.elements();channels.hasMoreElements();)
        {
            ConnectionEventListener listener = 
                (ConnectionEventListener) channels.nextElement();
            listener.disconnected(disconnectReason,this);
        }
    }
    
    /**
     * The factory's report that the attempt ended without a connection; only connector is cleared,
     * and listeners hear connectFailed.
     */
    public void onFailed()
    {
        synchronized(this)
        {
            connector = null;
        }
        
        for(Enumeration channels = this.channels.elements();channels.hasMoreElements();)
        {
            ConnectionEventListener listener = 
                (ConnectionEventListener) channels.nextElement();
            listener.connectFailed(this);
        }
    }
    
    public void notifyConnectionFailed()
    {
        // notify the listeners that a received message could not be dispatched
        for(Enumeration channels = this.channels.elements();channels.hasMoreElements();)
        {
            ConnectionEventListener listener = 
                (ConnectionEventListener) channels.nextElement();
            listener.dispatchFailed(this);
        }
    }
    
    /**
     * Writes the message's bytes into a new NdrOutputStream with writeBytes and returns the
     * stream's bytes; an IOException trips the assertion and yields null.
     */
    public byte[] toBytes(VpkMessage msg)
    {
        try
        {
            NdrOutputStream ndrOut = new NdrOutputStream();
            
            ndrOut.writeBytes(msg.toByteArray());
            return ndrOut.toByteArray();
        }
        catch(IOException iox)
        {
            Debug.stAssert(false);
            return null;
        }
    }

    /**
     * Reader states: one length byte, three more length bytes, then a body of the length they
     * give.
     */
    private final static int LengthReceiveState = 0;
    private final static int LengthPartState    = 1;
    private final static int MessagePartState   = 2;
}
