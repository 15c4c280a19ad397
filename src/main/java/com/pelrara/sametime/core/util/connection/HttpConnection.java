package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;

/**
 * With a proxy, this connects through a tunnel of its own. Without one, it uses plain
 * request/response.
 */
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

	public HttpConnection(int httpPort, long timeout, String proxyServer, int proxyPort)
	{
		super(timeout);
		ourOwnConnection = false;
		this.proxyServer = null;
		this.httpPort = httpPort;
		// The proxy constructor always selects the tunnel path.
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

	private void connectPlain(String host, PrivilegeScope scope)
		throws IOException
	{
		try
		{
			HttpRequestSender httprequestsender = new HttpRequestSender(host, httpPort);
			sender = httprequestsender;
			// If this throws, the sender field stays set, but the sender has not been started.
			receiver = new HttpResponseReceiver(httprequestsender, this);
			sender.start();
			receiver.start();
		}
		catch(IOException ioexception)
		{
			Debug.println("Can't create sender: " + ioexception);
			if(receiver != null)
				receiver.stop();
			throw ioexception;
		}
	}

	private void connectTunnel(String host, PrivilegeScope scope)
		throws IOException
	{
		HttpTunnelReceiver httptunnelreceiver = new HttpTunnelReceiver(host, httpPort, this, proxyServer, proxyPort);
		HttpTunnelSender httptunnelsender = new HttpTunnelSender(host, httpPort, null, proxyServer, proxyPort);
		// The privilege scope applies only to the receiver's start, then is cleared.
		httptunnelreceiver.setPrivilegeScope(scope);
		httptunnelreceiver.start();
		httptunnelreceiver.setPrivilegeScope(null);
		// the sender needs the data obtained by the receiver's handshake
		byte sessionData[] = httptunnelreceiver.getSessionData();
		try
		{
			httptunnelsender.setSessionData(sessionData);
			httptunnelsender.start();
		}
		catch(IOException ioexception)
		{
			// The receiver has already started, so it must be stopped when the sender fails.
			httptunnelreceiver.stop();
			throw ioexception;
		}
		// The fields are set only after both halves start, so a failure leaves isConnected false.
		receiver = httptunnelreceiver;
		sender = httptunnelsender;
	}
}
