package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;

/**
 * The receiving half of a connection. Its thread reads exactly as many bytes as were last asked
 * for and hands them to the connection, until the input ends; then the connection is reset.
 */
abstract class ConnectionReceiver
    implements Runnable
{
    private Connection connection;
    private volatile int bytesToReceive = 1;
    private volatile boolean stopped = false;
    private static int threadCount = 0;

    protected ConnectionReceiver(Connection connection)
        throws IOException
    {
        this.connection = connection;
    }

    void setBytesToReceive(int count)
    {
        bytesToReceive = count;
    }

    protected abstract void readFully(byte data[])
        throws IOException;

    protected abstract void openStream()
        throws IOException;

    /**
     * Makes a blocked readFully fail.
     */
    protected abstract void closeInput();

    protected abstract void releaseInput();

    /**
     * Opens the input before the thread starts.
     */
    void start()
        throws IOException
    {
        openStream();
        new Thread(this, "Connection receiver " + ++threadCount).start();
    }

    void stop()
    {
        if(stopped)
            return;
        stopped = true;
        closeInput();
    }

    public void run()
    {
        try
        {
            while(!stopped)
            {
                byte data[] = new byte[bytesToReceive];
                readFully(data);
                connection.deliverData(data);
            }
        }
        catch(IOException e)
        {
            Debug.println(4, "ConnectionReceiver: input ended: " + e);
        }
        stopped = true;
        releaseInput();
        connection.reset();
    }
}
