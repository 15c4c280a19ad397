package com.pelrara.sametime.core.util.connection;

/**
 * The one monitor of the whole VM under which the proxy system properties are changed.
 */
class VMLock
{
    private static final Object locker = new Object();

    static Object getLocker()
    {
        return locker;
    }
}
