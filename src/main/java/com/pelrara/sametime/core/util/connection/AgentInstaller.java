package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.UtilLibrary;

import java.io.IOException;

/**
 * Installs the agent with the permissions it needs. runWithPermissions swallows what the runnable
 * throws, so the IOException is kept and thrown again here.
 */
class AgentInstaller implements Runnable
{
    private String appName;
    private IOException failure;

    void install(String appName)
        throws IOException
    {
        this.appName = appName;
        failure = null;
        UtilLibrary.runWithPermissions("30Capabilities", this);
        if(failure != null)
            throw failure;
    }

    public void run()
    {
        try
        {
            AgentLink.installAgent(appName);
        }
        catch(IOException e)
        {
            failure = e;
        }
    }
}
