/*
 * Queues outgoing messages from any thread and sends them from a thread of its own through the
 * subclass's send. The queue's monitor guards the queue, the keep-alive settings and the stop
 * flag; send, setKeepAliveParams and stop each notify it to wake the thread. On each turn the
 * thread waits up to the keep-alive interval, then sends everything queued as one array, or the
 * keep-alive data if nothing came. isReady is checked once, before the loop.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The sending half of a connection. Its thread waits until the transport is ready, then sends the
 * queued messages as one, or the keep-alive data when the interval passes with nothing queued.
 */
abstract class ConnectionSender
    implements Runnable
{
    /**
     * getNext removes and returns the head; on an empty queue firstElement throws
     * NoSuchElementException, so callers check isEmpty first.
     */
    static class MessageQueue extends Vector
    {
        Object getNext()
        {
            Object next = firstElement();
            removeElementAt(0);
            return next;
        }
    }

    protected MessageQueue messageQueue = new MessageQueue();
    private long keepAliveInterval = 0L;
    private byte keepAliveData[];
    private volatile boolean stopped = false;
    private static int threadCount = 0;

    /**
     * The type is not used by the transports.
     */
    void send(byte data[], byte type)
    {
        synchronized(messageQueue)
        {
            messageQueue.addElement(data);
            messageQueue.notifyAll();
        }
    }

    protected abstract void send(byte data[])
        throws IOException;

    /**
     * Takes every queued message, in order, into one.
     */
    public byte[] buildCompoundMessage()
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Messages are joined with nothing between them: [1,2] then [3] go out as [1,2,3]. run
        // calls this with the queue's monitor held.
        while(!messageQueue.isEmpty())
            out.write((byte[])messageQueue.getNext());
        return out.toByteArray();
    }

    protected abstract boolean isReady();

    protected abstract void onStart();

    protected abstract void onStop();

    /**
     * An interval of 0 sends no keep-alive.
     */
    public void setKeepAliveParams(long interval, byte data[])
    {
        synchronized(messageQueue)
        {
            keepAliveInterval = interval;
            keepAliveData = data;
            messageQueue.notifyAll();
        }
    }

    long getKeepAliveInterval()
    {
        return keepAliveInterval;
    }

    void start()
        throws IOException
    {
        onStart();
        new Thread(this, "Connection sender " + ++threadCount).start();
    }

    void stop()
    {
        synchronized(messageQueue)
        {
            stopped = true;
            messageQueue.notifyAll();
        }
    }

    public void run()
    {
        try
        {
            // When the transport is not ready the loop never runs, and the thread goes straight to
            // onStop.
            if(isReady())
                while(true)
                {
                    byte data[] = null;
                    synchronized(messageQueue)
                    {
                        // wait(0) has no timeout, so with no keep-alive the thread sleeps until
                        // notified.
                        if(messageQueue.isEmpty() && !stopped)
                            messageQueue.wait(keepAliveInterval);
                        if(stopped)
                            break;
                        // An empty queue after a wake sends the keep-alive data only if an
                        // interval is set; with interval 0 nothing is sent.
                        if(!messageQueue.isEmpty())
                            data = buildCompoundMessage();
                        else if(keepAliveInterval > 0L)
                            data = keepAliveData;
                    }
                    // Sending happens outside the lock, so other threads can queue while the write
                    // blocks.
                    if(data != null)
                        send(data);
                }
        }
        catch(IOException e)
        {
            Debug.printException(4, "ConnectionSender: sending failed", e);
        }
        catch(InterruptedException e) { }
        // Whatever ended the loop, a stop, a failed send or an interrupt, the sender is marked
        // stopped before onStop.
        stopped = true;
        onStop();
    }
}
