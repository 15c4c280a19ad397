package com.pelrara.sametime.core.util.connection;

import java.io.IOException;

/**
 * The receiving half of the HTTP tunnel through a proxy.
 */
class HttpTunnelReceiver extends HttpSession
{
    HttpTunnelReceiver(String host, int port, Connection connection, String proxyServer, int proxyPort)
        throws IOException
    {
        super(host, port, connection);
    }
}
