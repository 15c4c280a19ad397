/*
 * Makes a connection through a native agent rather than through a socket sender and receiver.
 * connect makes sure the agent is installed, under the privilege scope, then builds a
 * WindowsAgentLink from the stored settings and connects it. The package-private callbacks
 * agentConnected, agentDataReceived and agentClosed change the ready flag, reassemble incoming
 * data and tear the connection down. The two constructors differ in mode: community, or meeting
 * with an explicit server port and name.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.util.Arrays;

public class AgentConnection extends Connection
{
	private AgentLink agentLink;
	private String appName;
	private int bytesToReceive;
	private int connectionMode;
	private int connectionPort;
	private boolean noTimeout;
	private boolean ourOwnConnection;
	private int proxyPort;
	private String proxyLogin;
	private String proxyPassword;
	private String proxyServer;
	private boolean ready;
	private String serverHost;
	private String serverName;
	private int serverPort;
	private byte keepAliveBytes[];
	private byte pending[] = new byte[0];

	/**
	 * Community-mode constructor. The server port stays 0 and the server name stays null, so
	 * connect falls back to the host. When noTimeout is set, 0 is passed to the superclass as the
	 * timeout.
	 */
	public AgentConnection(int connectionPort, String proxyServer, int proxyPort, boolean ourOwnConnection, String proxyLogin, String proxyPassword, boolean noTimeout, long timeout)
	{
		super(noTimeout ? 0L : timeout);
		ready = false;
		bytesToReceive = 1;
		keepAliveBytes = null;
		appName = null;
		serverPort = 0;
		serverName = null;
		this.connectionPort = connectionPort;
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
		this.ourOwnConnection = ourOwnConnection;
		this.proxyLogin = proxyLogin;
		this.proxyPassword = proxyPassword;
		this.noTimeout = noTimeout;
		connectionMode = AgentLink.CONNECTION_TYPE_COMMUNITY;
	}

	/**
	 * Meeting-mode constructor: also takes the server port and name that are handed to the link.
	 */
	public AgentConnection(int serverPort, String serverName, int connectionPort, String proxyServer, int proxyPort, boolean ourOwnConnection, String proxyLogin, String proxyPassword, boolean noTimeout, long timeout)
	{
		super(noTimeout ? 0L : timeout);
		ready = false;
		bytesToReceive = 1;
		keepAliveBytes = null;
		appName = null;
		this.serverPort = serverPort;
		this.serverName = serverName;
		this.connectionPort = connectionPort;
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
		this.ourOwnConnection = ourOwnConnection;
		this.proxyLogin = proxyLogin;
		this.proxyPassword = proxyPassword;
		this.noTimeout = noTimeout;
		connectionMode = AgentLink.CONNECTION_TYPE_MEETING;
	}

	protected void connect(String host, PrivilegeScope scope)
		throws IOException
	{
		serverHost = host;
		if(serverName == null)
			serverName = serverHost;
		// This default application name is used when setAppName was not called before connect. The
		// name picks both the install check and the link.
		String name = appName == null ? "JavaApplets3.0.17.2" : appName;
		IOException failure = null;
		// Failures are caught and held so that scope.end runs before the exception is thrown
		// again.
		scope.begin();
		try
		{
			AgentLink.installAgentIfNeeded(name);
		}
		catch(IOException e)
		{
			failure = e;
		}
		catch(UnsatisfiedLinkError error)
		{
			// the agent's library could not be loaded
			failure = new IOException(error.toString());
		}
		scope.end();
		if(failure != null)
			throw failure;
		// ready stays false until agentConnected runs, so sendMessage rejects data until then.
		agentLink = new WindowsAgentLink(this, name, serverHost, serverPort, serverName, connectionPort, proxyServer, proxyPort, ourOwnConnection, proxyLogin, proxyPassword, noTimeout, connectionMode);
		agentLink.connect();
	}

	protected boolean isConnected()
	{
		return ready;
	}

	public ConnectionInfo getConnectionInfo()
	{
		// Reports the agent type with the server and proxy ports; login and password are left
		// null.
		return new ConnectionInfo(ConnectionInfo.CONNECTION_TYPE_AGENT, serverPort, proxyServer, proxyPort, null, null);
	}

	/**
	 * The count is kept here because this connection has no receiver to forward it to.
	 * agentDataReceived reads it.
	 */
	public void setBytesToReceive(int count)
	{
		bytesToReceive = count;
	}

	/**
	 * Keep-alive settings are ignored for agent connections.
	 */
	public void setKeepAliveParams(long interval, byte keepAliveData[])
	{
	}

	public void setAppName(String name)
	{
		appName = name;
	}

	/**
	 * The type byte is not used; the link receives only the raw data.
	 */
	public void sendMessage(byte data[], byte type)
	{
		if(agentLink != null && isConnected())
		{
			Debug.println(4, "sendData: sending ");
			Debug.printByte(4, data);
			Debug.println(5, "AgentConnection: calling DLL");
			agentLink.sendData(data);
			Debug.println(5, "AgentConnection: returned from DLL");
		} else
		{
			Debug.println(3, "Trying to send data on invalid connection " + this);
		}
	}

	/**
	 * There is no sender or receiver to stop, so closing means disconnecting the native link. It
	 * takes no lock: the thread delivering the data holds the connection's while a chat window
	 * shows on the AWT event thread, where a logout may close it.
	 */
	public void close()
	{
		// closed is set first, so the reset that follows agentClosed reports closeReason rather
		// than the lost-connection code.
		super.closed = true;
		if(agentLink != null)
		{
			Debug.println(4, "AgentLink - disconnecting");
			agentLink.disconnect();
		}
	}

	void agentConnected()
	{
		ready = true;
	}

	/**
	 * The agent hands data over in pieces of any size; the handler gets it bytesToReceive bytes at a
	 * time, a count it changes as it reads.
	 */
	void agentDataReceived(byte data[])
	{
		byte all[] = Arrays.copyOf(pending, pending.length + data.length);
		System.arraycopy(data, 0, all, pending.length, data.length);
		int used = 0;
		// bytesToReceive is read again on each pass, so a handler that changes it during
		// deliverData affects the next chunk. For example, with 4 bytes per chunk, 1 byte pending
		// and 6 new bytes, one 4-byte chunk is delivered and 3 bytes stay pending.
		while(all.length - used >= bytesToReceive)
		{
			int count = bytesToReceive;
			used += count;
			deliverData(Arrays.copyOfRange(all, used - count, used));
		}
		pending = Arrays.copyOfRange(all, used, all.length);
	}

	void agentClosed()
	{
		// ready is cleared before reset, so sends from that point are rejected while the listener
		// is notified.
		ready = false;
		reset();
	}
}
