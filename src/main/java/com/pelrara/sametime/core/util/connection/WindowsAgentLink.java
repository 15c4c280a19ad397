package com.pelrara.sametime.core.util.connection;

/**
 * The agent link of one AgentConnection. The native respond thread calls connected, dataReceived
 * and closed.
 */
class WindowsAgentLink extends AgentLink
{
    private AgentConnection connection;

    WindowsAgentLink(AgentConnection connection, String app, String host, int serverPort, String serverName,
                     int connectionPort, String proxyServer, int proxyPort, boolean ourOwnConnection,
                     String proxyLogin, String proxyPassword, boolean noTimeout, int mode)
    {
        super(app, host, serverPort, serverName, connectionPort, proxyServer, proxyPort, ourOwnConnection,
              proxyLogin, proxyPassword, noTimeout, mode);
        this.connection = connection;
    }

    void connected()
    {
        connection.agentConnected();
    }

    void dataReceived(byte data[])
    {
        connection.agentDataReceived(data);
    }

    /**
     * A closed link is done with, so it is destroyed here.
     */
    void closed()
    {
        connection.agentClosed();
        destroy();
    }
}
