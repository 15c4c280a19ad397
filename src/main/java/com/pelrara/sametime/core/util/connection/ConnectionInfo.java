/*
 * Value object describing how a connection was made: a type code, the server and proxy ports, the
 * proxy host and credentials, and the own-connection flag. Only classes in the package can build
 * it, and no setters exist. toString names the type through the names table.
 */
package com.pelrara.sametime.core.util.connection;

public class ConnectionInfo
{
    /**
     * Each type code is an index into connectionTypeNames, so the order of the codes and the table
     * must match.
     */
    public static final int CONNECTION_TYPE_SOCKET = 0;
    public static final int CONNECTION_TYPE_DIRECT_SOCKET = 1;
    public static final int CONNECTION_TYPE_HTTP = 2;
    public static final int CONNECTION_TYPE_HTTPS = 3;
    public static final int CONNECTION_TYPE_SOCKS4 = 4;
    public static final int CONNECTION_TYPE_SOCKS5 = 5;
    public static final int CONNECTION_TYPE_HTTP_POLLING = 6;
    public static final int CONNECTION_TYPE_AGENT = 7;
    private int connectionType;
    private int serverPort;
    private String proxyServer;
    private int proxyPort;
    private String proxyLogin;
    private String proxyPassword;
    private boolean ourOwnConnection;
    private static final String connectionTypeNames[] = {
        "SOCKET", "DIRECT_SOCKET", "HTTP", "HTTPS", "SOCKS4", "SOCKS5", "HTTP_POLLING", "AGENT"
    };

	public int getConnectionType()
	{
		return connectionType;
	}

    public int getServerPort()
    {
        return serverPort;
    }

    public String getProxyServer()
    {
        return proxyServer;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

	/**
	 * The only constructor that takes the own-connection flag. In these files HttpConnection uses
	 * it for the HTTP type.
	 */
	ConnectionInfo(int type, int port, String server, int proxyPortNumber, String login, String password,
				   boolean ownConnection)
	{
		connectionType = type;
		serverPort = port;
		proxyServer = server;
		proxyPort = proxyPortNumber;
		proxyLogin = login;
		proxyPassword = password;
		ourOwnConnection = ownConnection;
	}

    /**
     * Sets the own-connection flag to false.
     */
    ConnectionInfo(int type, int port, String server, int proxyPortNumber, String login, String password)
    {
        connectionType = type;
        serverPort = port;
        proxyServer = server;
        proxyPort = proxyPortNumber;
        proxyLogin = login;
        proxyPassword = password;
        ourOwnConnection = false;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer("Connection: type ");
        // A type code outside 0..7 throws ArrayIndexOutOfBoundsException.
        buffer.append(connectionTypeNames[connectionType]);
        buffer.append(" serverPort = ");
        buffer.append(serverPort);
        buffer.append(" proxyServer = ");
        buffer.append(proxyServer);
        buffer.append(" proxyPort = ");
        buffer.append(proxyPort);
        buffer.append(" proxyLogin = ");
        buffer.append(proxyLogin);
        buffer.append("  proxyPassword = ");
        buffer.append(proxyPassword);
        // The flag is printed only for the HTTP type, the one type built with the seven-argument
        // constructor here.
        if(connectionType == CONNECTION_TYPE_HTTP)
        {
            buffer.append(" useOurOwnConnection = ");
            buffer.append(ourOwnConnection);
        }
        return buffer.toString();
    }

	public String getProxyLogin()
	{
		return proxyLogin;
	}

	public boolean isOurOwnConnection()
	{
		return ourOwnConnection;
	}

}
