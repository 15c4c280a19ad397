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
			info = new ConnectionInfo(2, getHttpPort(), getProxyServer(), getProxyPort(), null, null, isOurOwnConnection());
		else
			info = new ConnectionInfo(6, getHttpPort(), null, 0, null, null);
		return info;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	protected void connect(String s, PrivilegeScope privilegescope)
		throws IOException
	{
		if(ourOwnConnection)
			connectTunnel(s, privilegescope);
		else
			connectPlain(s, privilegescope);
	}

	public int getHttpPort()
	{
		return httpPort;
	}

	public HttpConnection(int i, long l, String s, int j)
	{
		super(l);
		ourOwnConnection = false;
		proxyServer = null;
		httpPort = i;
		// The proxy constructor always selects the tunnel path.
		ourOwnConnection = true;
		proxyServer = s;
		proxyPort = j;
	}

	public HttpConnection(int i, long l)
	{
		super(l);
		ourOwnConnection = false;
		proxyServer = null;
		httpPort = i;
		ourOwnConnection = false;
	}

	public boolean isOurOwnConnection()
	{
		return ourOwnConnection;
	}

	private void connectPlain(String s, PrivilegeScope privilegescope)
		throws IOException
	{
		try
		{
			HttpRequestSender httprequestsender = new HttpRequestSender(s, httpPort);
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

	private void connectTunnel(String s, PrivilegeScope privilegescope)
		throws IOException
	{
		HttpTunnelReceiver httptunnelreceiver = new HttpTunnelReceiver(s, httpPort, this, proxyServer, proxyPort);
		HttpTunnelSender httptunnelsender = new HttpTunnelSender(s, httpPort, null, proxyServer, proxyPort);
		// The privilege scope applies only to the receiver's start, then is cleared.
		httptunnelreceiver.setPrivilegeScope(privilegescope);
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
