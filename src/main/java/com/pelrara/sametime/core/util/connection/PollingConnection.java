/*
 * An HttpConnection that is always in plain mode and reported as HTTP_POLLING.
 */
package com.pelrara.sametime.core.util.connection;

public class PollingConnection extends HttpConnection
{
    public PollingConnection(int port, long timeout)
    {
        super(port, timeout);
    }
}
