/*
 * Combines data delivery, close notice, and the success or failure result of a connection attempt
 * into one callback.
 */
package com.pelrara.sametime.core.util.connection;

public interface ConnectionListener
    extends DataHandler, ConnectionCloseListener
{
    public abstract void onConnected(Connection connection);

    public abstract void onFailed();
}
