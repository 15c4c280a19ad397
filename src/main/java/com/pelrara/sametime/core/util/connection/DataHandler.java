/*
 * Callback that receives each chunk of bytes arriving on a connection.
 */
package com.pelrara.sametime.core.util.connection;

public interface DataHandler
{
    public abstract void onDataReceived(byte data[], Connection connection);
}
