/*
 * Writes each batch straight to the socket's output stream and flushes it; the socket is always
 * ready, with nothing to set up or tear down.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class SocketSender extends ConnectionSender
{
    private OutputStream output;

    SocketSender(Socket socket)
        throws IOException
    {
        output = socket.getOutputStream();
    }

    protected void send(byte data[])
        throws IOException
    {
        output.write(data);
        // The flush puts each batch out at once, not left in a buffer.
        output.flush();
    }

    protected boolean isReady()
    {
        return true;
    }

    protected void onStart()
    {
    }

    protected void onStop()
    {
    }
}
