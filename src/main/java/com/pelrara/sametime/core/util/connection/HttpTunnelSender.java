/*
 * Opens each of the sender's outgoing connections through an HTTP proxy, which is built once in
 * the constructor.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * The sending half of the HTTP tunnel through a proxy.
 */
class HttpTunnelSender extends HttpPostSender
{
    private Proxy proxy;

    HttpTunnelSender(String host, int port, byte token[], String proxyServer, int proxyPort)
    {
        super(host, port, token);
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
    }

    /**
     * As HttpPostSender's, through the proxy.
     */
    protected URLConnection openConnection(URL url)
        throws IOException
    {
        URLConnection connection = url.openConnection(proxy);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Pragma", "No-Cache");
        connection.setRequestProperty("Content-Type", "Application/Octet-Stream");
        return connection;
    }
}
