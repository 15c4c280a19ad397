package com.pelrara.sametime.core.util.connection;

/**
 * Runs the native respond loop, which reports every link's events, until stopRespondTread.
 */
class RespondThread extends Thread
{
    RespondThread()
    {
        super("Agent respond thread");
    }

    public void run()
    {
        AgentLink.respondThread();
    }
}
