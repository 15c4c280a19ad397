/*
 * Opens the tunnel's receiving request through an HTTP proxy, reads the reply's header to take the
 * session token, then reads the rest of the reply as connection data. The one-second read timeout
 * lets readFully notice the flag that closeInput sets. The stream is only closed in releaseInput,
 * after the receiver loop has ended.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The receiving half of the HTTP tunnel through a proxy. Closing the response stream would wait
 * for a blocked read, so reads wake every second and closeInput only asks them to end.
 */
class HttpTunnelReceiver extends HttpSession
{
    private Proxy proxy;
    private volatile boolean closing;

    HttpTunnelReceiver(String host, int port, Connection connection, String proxyServer, int proxyPort)
        throws IOException
    {
        super(host, port, connection);
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
    }

    /**
     * As HttpSession's, through the proxy.
     */
    protected void openStream()
        throws IOException
    {
        URLConnection connection = new URL("http", host, port, "/communityCBR/").openConnection(proxy);
        connection.setUseCaches(false);
        connection.setRequestProperty("Pragma", "No-Cache");
        // One second bounds how long a blocked read takes to notice closeInput.
        connection.setReadTimeout(1000);
        input = getResponseStream(connection);
        DataInputStream dis = new DataInputStream(input);
        // Header: one byte skipped, a short length, that many token bytes, then an int and a short
        // skipped; a length of 16 gives a 16-byte token.
        dis.readByte();
        token = new byte[dis.readShort()];
        dis.readFully(token);
        dis.readInt();
        dis.readShort();
    }

    protected void readFully(byte b[])
        throws IOException
    {
        for(int offset = 0; offset < b.length;)
            try
            {
                int r = input.read(b, offset, b.length - offset);
                if(r < 0)
                    throw new EOFException();
                offset += r;
            }
            catch(SocketTimeoutException e)
            {
                // A timeout while not closing is ignored, and reading resumes at the same offset,
                // so bytes already read are kept.
                if(closing)
                    throw e;
            }
    }

    protected void closeInput()
    {
        // Only sets the flag; the blocked read throws at its next timeout, within about a second.
        closing = true;
    }

    protected void releaseInput()
    {
        // The superclass's closeInput really closes the input, which this class's closeInput does
        // not.
        super.closeInput();
    }
}
