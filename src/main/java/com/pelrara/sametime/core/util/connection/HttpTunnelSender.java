package com.pelrara.sametime.core.util.connection;

/**
 * The sending half of the HTTP tunnel through a proxy.
 */
class HttpTunnelSender extends HttpPostSender
{
    HttpTunnelSender(String host, int port, byte token[], String proxyServer, int proxyPort)
    {
        super(host, port, token);
    }
}
