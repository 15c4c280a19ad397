/*
 * Receiving side of a polled HTTP session: it reads the bytes that HttpRequestSender.poll pushes
 * into its pipe, through a DataInputStream around the sender's receive stream. Nothing needs
 * opening, because the pipe exists as soon as the sender is built.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.DataInputStream;
import java.io.IOException;

class HttpResponseReceiver extends ConnectionReceiver
{
    /**
     * Blocks until b is full. DataInputStream throws EOFException if the pipe's write end is
     * closed first, for example after the sender gives up retrying.
     */
    protected void readFully(byte b[]) throws IOException
    {
        input.readFully(b);
    }

    /**
     * Closes and drops the stream; a second call does nothing.
     */
    protected void releaseInput()
    {
        if(input != null)
        {
            try
            {
                input.close();
            }
            catch(IOException e) { }
            input = null;
        }
    }

    protected HttpResponseReceiver(HttpRequestSender sender, Connection connection) throws IOException
    {
        super(connection);
        input = null;
        input = new DataInputStream(sender.getReceiveStream());
    }

    /**
     * Closes without clearing the field, unlike releaseInput.
     */
    protected void closeInput()
    {
        try
        {
            input.close();
        }
        catch(IOException e) { }
    }

    protected void openStream() throws IOException
    {
    }

    private DataInputStream input;
}
