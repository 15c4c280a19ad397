package com.pelrara.sametime.community.kernel.connhandler;

/**
 * A listener in ConnectionHandler's channels table: it gets the messages of its channel id and
 * the events of the connection.
 */
public interface ConnectionEventListener extends ChannelMessageListener
{
    public void connected(ConnectionHandler handler);

    public void disconnected(int reason, ConnectionHandler handler);

    public void connectFailed(ConnectionHandler handler);

    public void dispatchFailed(ConnectionHandler handler);
}
