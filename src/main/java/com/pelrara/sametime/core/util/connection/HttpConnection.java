/*
 * HTTP transport with two modes, chosen by the constructor used. With proxy arguments it tunnels
 * through HttpTunnelReceiver and HttpTunnelSender. Without them it pairs an HttpRequestSender with
 * an HttpResponseReceiver. getConnectionInfo reports HTTP with the proxy for the first mode and
 * HTTP_POLLING for the second.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;

public class HttpConnection extends Connection
{
	private int httpPort;
	private boolean ourOwnConnection;
	private String proxyServer;
	private int proxyPort;

	public String getProxyServer()
	{
		return proxyServer;
	}

	public ConnectionInfo getConnectionInfo()
	{
		ConnectionInfo info;
		if(isOurOwnConnection())
			info = new ConnectionInfo(ConnectionInfo.CONNECTION_TYPE_HTTP, getHttpPort(), getProxyServer(), getProxyPort(), null, null, isOurOwnConnection());
		else
			info = new ConnectionInfo(ConnectionInfo.CONNECTION_TYPE_HTTP_POLLING, getHttpPort(), null, 0, null, null);
		return info;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	protected void connect(String host, PrivilegeScope scope)
		throws IOException
	{
		if(ourOwnConnection)
			connectTunnel(host, scope);
		else
			connectPlain(host, scope);
	}

	public int getHttpPort()
	{
		return httpPort;
	}

	/**
	 * The proxy constructor always ends with ourOwnConnection set to true.
	 */
	public HttpConnection(int httpPort, long timeout, String proxyServer, int proxyPort)
	{
		super(timeout);
		ourOwnConnection = false;
		this.proxyServer = null;
		this.httpPort = httpPort;
		ourOwnConnection = true;
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
	}

	public HttpConnection(int httpPort, long timeout)
	{
		super(timeout);
		ourOwnConnection = false;
		proxyServer = null;
		this.httpPort = httpPort;
		ourOwnConnection = false;
	}

	public boolean isOurOwnConnection()
	{
		return ourOwnConnection;
	}

	/**
	 * The receiver is built from the sender, so responses are tied to its requests. If the
	 * receiver was already assigned when an IOException occurs, it is stopped before the exception
	 * is thrown again.
	 */
	private void connectPlain(String host, PrivilegeScope scope)
		throws IOException
	{
		try
		{
			HttpRequestSender requestSender = new HttpRequestSender(host, httpPort);
			sender = requestSender;
			receiver = new HttpResponseReceiver(requestSender, this);
			sender.start();
			receiver.start();
		}
		catch(IOException e)
		{
			Debug.println("Can't create sender: " + e);
			if(receiver != null)
				receiver.stop();
			throw e;
		}
	}

	private void connectTunnel(String host, PrivilegeScope scope)
		throws IOException
	{
		HttpTunnelReceiver tunnelReceiver = new HttpTunnelReceiver(host, httpPort, this, proxyServer, proxyPort);
		// The sender is given null where the receiver gets this connection, so delivery goes only
		// through the receiver.
		HttpTunnelSender tunnelSender = new HttpTunnelSender(host, httpPort, null, proxyServer, proxyPort);
		// The scope applies only while the receiver starts and is cleared straight after.
		tunnelReceiver.setPrivilegeScope(scope);
		tunnelReceiver.start();
		tunnelReceiver.setPrivilegeScope(null);
		// the sender needs the data obtained by the receiver's handshake
		byte sessionData[] = tunnelReceiver.getSessionData();
		try
		{
			tunnelSender.setSessionData(sessionData);
			tunnelSender.start();
		}
		catch(IOException e)
		{
			tunnelReceiver.stop();
			throw e;
		}
		// The fields are set only after both halves have started, so isConnected stays false if
		// either start fails.
		receiver = tunnelReceiver;
		sender = tunnelSender;
	}
}
