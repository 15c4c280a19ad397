/*
 * Callback interface that is told when a connection closes, with an int reason and the closed
 * connection.
 */
package com.pelrara.sametime.core.util.connection;

public interface ConnectionCloseListener
{
    void onConnectionClosed(int reason, Connection connection);
}
