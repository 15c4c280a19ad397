/*
 * Base of all connection types. It holds the sender and receiver pair, the data handler, the close
 * listener and the timeout. Subclasses implement connect, which fills sender and receiver, and
 * getConnectionInfo. Incoming data goes through deliverData, which blocks until setDataHandler has
 * supplied a handler. reset tears down the pair and reports the close reason to the listener.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.IOException;
import java.net.InetAddress;

public abstract class Connection
{
    long timeout;
    int closeReason;
    boolean closed;
    protected ConnectionSender sender;
    protected ConnectionReceiver receiver;
    protected ConnectionCloseListener closeListener;
    protected DataHandler dataHandler;
    /**
     * Set by the first delivered data and cleared by reset.
     */
    private boolean awaitingReply;

    /**
     * Dropped when no receiver exists yet. Subclasses override this to keep the value until
     * connect.
     */
    public void setBytesToReceive(int count)
    {
        if(receiver != null)
            receiver.setBytesToReceive(count);
    }

    public void setKeepAliveParams(long interval, byte keepAliveData[])
    {
        if(sender != null)
            sender.setKeepAliveParams(interval, keepAliveData);
    }

	public long getTimeout()
	{
		return timeout;
	}

	/**
	 * Both halves are needed; reset sets both to null.
	 */
	protected boolean isConnected()
	{
		return sender != null && receiver != null;
	}

	protected boolean isAwaitingReply()
	{
		return awaitingReply;
	}

    protected void setDataHandler(DataHandler handler)
    {
        // notifyAll wakes any deliverData call waiting for a handler.
        synchronized(this)
        {
            dataHandler = handler;
            notifyAll();
        }
    }

    public abstract ConnectionInfo getConnectionInfo();

    /**
     * Only the sender is stopped here; the receiver reference is just dropped. The closed flag is
     * left unchanged.
     */
    void reset()
    {
        if(sender != null)
            sender.stop();
        receiver = null;
        sender = null;
        awaitingReply = false;
        dataHandler = null;
		if(closeListener != null)
		{
            int reason;
            // The stored reason is used only if close ran first. close(reason) records it before
            // close.
            if(closed)
                reason = closeReason;
            else
                // reason reported when the connection was lost without close()
                reason = 0x80000019;
            closeListener.onConnectionClosed(reason, this);
		}
    }

    /**
     * Needs a successful connect first, because sender is null before that.
     */
    public void sendMessage(byte data[], byte type)
    {
        sender.send(data, type);
    }

    protected abstract void connect(String host, PrivilegeScope scope)
        throws IOException;

    protected void setCloseListener(ConnectionCloseListener listener)
    {
		closeListener = listener;
    }

	/**
	 * Runs under the connection's lock. Interrupts are ignored and the loop checks again. The
	 * handler is called while the lock is held, so a concurrent setDataHandler waits until the
	 * handler returns.
	 */
	synchronized void deliverData(byte data[])
	{
		awaitingReply = true;
		while(dataHandler == null)
            try
            {
                wait();
            }
            catch(InterruptedException e)
            {
            }
        dataHandler.onDataReceived(data, this);
	}

    protected Connection(long timeout)
    {
        closed = false;
        closeReason = 0;
        awaitingReply = false;
        this.timeout = timeout;
    }

    public void close(int reason)
    {
        closeReason = reason;
        close();
    }

    public void close()
    {
        closed = true;
        if(sender != null)
            sender.stop();
        if(receiver != null)
            receiver.stop();
    }

    /**
     * Returns null if the local host lookup fails.
     */
    public InetAddress getLocalAddress()
    {
        try
        {
            return InetAddress.getLocalHost();
        }
        catch(Exception exception)
        {
            return null;
        }
    }
}
