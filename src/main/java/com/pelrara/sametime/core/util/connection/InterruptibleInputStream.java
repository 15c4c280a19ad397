/*
 * Wraps a socket's input stream so that a blocked read can be stopped from another thread. The
 * socket gets a 250 ms read timeout. Each timeout wakes the reader, which goes back to waiting
 * unless interrupt() has set the flag; in that case it throws IOException and clears the flag. The
 * array reads also differ from plain InputStream: they return only once the requested count is
 * filled.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

class InterruptibleInputStream extends FilterInputStream
{
    /**
     * Takes effect at the next 250 ms timeout at the latest, and only for a read that is waiting
     * at that point.
     */
    public void interrupt()
    {
        interrupted = true;
    }

    public int read(byte b[]) throws IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * Always returns len, or throws. End of stream becomes EOFException, even after some bytes
     * have been read. A len of 0 makes one read of zero bytes and returns 0.
     */
    public int read(byte b[], int off, int len) throws IOException
    {
        int total = 0;
        int read;
        do
        {
            try
            {
                read = in.read(b, off + total, len - total);
                if(read < 0)
                    throw new EOFException();
            }
            catch(InterruptedIOException ie)
            {
                if(interrupted)
                {
                    interrupted = false;
                    throw new IOException("Interrupted while reading");
                }
                // SocketTimeoutException is a kind of InterruptedIOException. bytesTransferred
                // counts any bytes copied before the timeout, so those are kept in total.
                read = ie.bytesTransferred;
            }
            total += read;
        } while(total < len);

        return total;
    }

    /**
     * Unlike the array reads, this passes -1 through at end of stream, and only the interrupt flag
     * stops the retries.
     */
    public int read() throws IOException
    {
        int b = 0;
        boolean gotByte = false;
        do
        {
            try
            {
                b = in.read();
                gotByte = true;
            }
            catch(InterruptedIOException ie)
            {
                if(interrupted)
                {
                    interrupted = false;
                    throw new IOException("Interrupted while reading");
                }
            }
        } while(!gotByte);
        return b;
    }

    public InterruptibleInputStream(Socket socket)
        throws IOException
    {
        super(socket.getInputStream());
        interrupted = false;
        // The 250 ms timeout sets how often a blocked read wakes up to check the interrupt flag.
        socket.setSoTimeout(250);
    }

    private boolean interrupted;
}
