/*
 * Feeds the receiver loop from a socket through an InterruptibleInputStream. stop interrupts that
 * stream, and the socket is closed only once the loop has ended.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.IOException;
import java.net.Socket;

/**
 * Reads the socket; the socket is closed when reading ends.
 */
class SocketReceiver extends ConnectionReceiver
{
    private Socket socket;
    private InterruptibleInputStream input;

    SocketReceiver(Socket socket, Connection connection)
        throws IOException
    {
        super(connection);
        this.socket = socket;
        input = new InterruptibleInputStream(socket);
    }

    protected void readFully(byte data[])
        throws IOException
    {
        input.read(data);
    }

    /**
     * Nothing to open here: the stream is made in the constructor.
     */
    protected void openStream()
    {
    }

    protected void closeInput()
    {
        input.interrupt();
    }

    protected void releaseInput()
    {
        try
        {
            socket.close();
        }
        catch(IOException e) { }
    }
}
