package com.pelrara.sametime.core.util.connection;

/**
 * Loads the agent's native library, found on java.library.path.
 */
class PermissionRunnable implements Runnable
{
    public void run()
    {
        System.loadLibrary("agentlink");
    }
}
