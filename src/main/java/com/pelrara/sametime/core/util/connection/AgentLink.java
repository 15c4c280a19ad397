/*
 * Abstract Java side of a native agent connection. Each instance takes a process-unique id from a
 * static counter and passes it to every native call. A shared reference count starts one
 * RespondThread when the first link is built and calls the native stopRespondTread when the last
 * link is destroyed. The static initializer runs PermissionRunnable through runWithPermissions.
 * installAgent copies the agent executable out of the resources and registers it with the native
 * layer.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.core.util.UtilLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AgentLink
{
	/**
	 * Ids are never reused within the process. They are handed out under the class lock.
	 */
	private static int nextId;
	/**
	 * Counts links that have been built and not yet destroyed.
	 */
	private static int refCount;
	public static final int CONNECTION_TYPE_COMMUNITY = 0;
	public static final int CONNECTION_TYPE_MEETING = 1;
	protected int connectionId;
	private boolean destroyed;
	private static RespondThread responder;

	/**
	 * destroy checks the destroyed flag, so a finalize after an explicit destroy does not lower
	 * the count twice.
	 */
	public void finalize()
	{
		destroy();
	}

	private native void connect(int id);

	public void connect()
	{
		Debug.println(5, "AgentLink connect in");
		connect(connectionId);
		Debug.println(5, "AgentLink connect out");
	}

	private native void destroyPeer(int id);

	private native void initPeer(String appName, int id, String host, int serverPort, String serverName,
			int connectionPort, String proxyServer, int proxyPort, boolean ourOwnConnection, String proxyLogin,
			String proxyPassword, boolean noTimeout, int mode);

	static native void respondThread();

	private void startRespondThread()
	{
		Debug.println(5, "enableResponds() in");
		responder = new RespondThread();
		responder.start();
		Debug.println(5, "enableResponds() out");
	}

	static native void stopRespondTread();

	static native boolean isAgentInstalled(String appName);

	static native String getCommonFilesDir();

	static native boolean registerAgent(String appName, String path);

	/**
	 * Works only when the Windows flag is set; otherwise it throws IOException. If the native call
	 * returns no common-files directory, a fixed path is used. It creates the folder if needed,
	 * copies the resource in 1 KB chunks and then registers the copy. A failed registration
	 * becomes IOException.
	 */
	static void installAgent(String appName)
		throws IOException
	{
		if(StaticProps.m_bWindowsOS)
		{
			Debug.println(3, "Installing agent...");
			String path = getCommonFilesDir();
			if(path == null)
			{
				Debug.stAssert(false);
				path = "c:\\program files\\Common Files";
			}
			// The executable ends up in an appName folder under fixed subfolders of the
			// common-files directory.
			path = path + "\\Lotus\\Sametime\\" + appName + "\\";
			File file = new File(path);
			if(!file.exists())
				file.mkdirs();
			path = path + "StConnAgent30.exe";
			Debug.println("Installing agent to " + path);
			InputStream in = LoaderHelpers.getResourceAsStream(null, null, "StConnAgent30.exe");
			FileOutputStream out = new FileOutputStream(path);
			byte buffer[] = new byte[1024];
			int read = 0;
			while((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);

			out.flush();
			out.close();
			in.close();
			Debug.println(3, "Registering agent...");
			if(!registerAgent(appName, path))
			{
				Debug.println("Couldn't register agent");
				throw new IOException("Couldn't register agent");
			}
		} else
		{
			throw new IOException("AgentConnection runs on MS-windows only");
		}
	}

    /**
     * Does nothing when the native check reports the agent installed; otherwise installation is
     * left to AgentInstaller.
     */
    public static void installAgentIfNeeded(String appName)
        throws IOException
    {
        if(!isAgentInstalled(appName))
        {
            new AgentInstaller().install(appName);
        }
    }

    public void sendData(byte data[])
    {
        sendData(connectionId, data);
    }

    private native void sendData(int id, byte data[]);

	public void disconnect()
	{
		disconnect(connectionId);
	}

	private native void disconnect(int id);

	public void destroy()
	{
		if(!destroyed)
		{
			destroyed = true;
			// the last link shuts down the shared respond thread; the count is shared with links
			// made and finalized on other threads
			synchronized(AgentLink.class)
			{
				if(--refCount == 0)
					stopRespondTread();
			}
			// The native peer is released after the shared count has been updated.
			destroyPeer(connectionId);
		}
	}

	public AgentLink(String appName, String host, int serverPort, String serverName, int connectionPort, String proxyServer,
					 int proxyPort, boolean ourOwnConnection, String proxyLogin, String proxyPassword, boolean noTimeout, int mode)
	{
		destroyed = false;
		Debug.println(5, "AgentLink ctor in");
		// The id and the count change together under the class lock. This gives concurrent
		// constructions distinct ids and lets only one of them start the respond thread. initPeer
		// runs outside the lock.
		synchronized(AgentLink.class)
		{
			connectionId = nextId++;
			if(refCount++ == 0)
				startRespondThread();
		}
        Debug.println(4, "initPeer " + connectionId);
		initPeer(appName, connectionId, host, serverPort, serverName, connectionPort, proxyServer, proxyPort, ourOwnConnection, proxyLogin, proxyPassword, noTimeout, mode);
		Debug.println(5, "AgentLink ctor out");
	}

	/**
	 * Runs when the class is first loaded, which connect triggers before its install check. A
	 * RuntimeException from the privilege call is printed for the second vendor and thrown again,
	 * so class initialization fails.
	 */
	static
	{
		refCount = 0;
		nextId = 0;
		try
		{
			UtilLibrary.runWithPermissions("30Capabilities", new PermissionRunnable());
		}
		catch(RuntimeException e)
		{
			if(StaticProps.m_bNSVendor)
				e.printStackTrace();
			throw e;
		}
	}

}
