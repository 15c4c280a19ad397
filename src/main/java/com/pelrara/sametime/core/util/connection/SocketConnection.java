/*
 * Plain TCP connection. connect gets its socket from createSocket, a hook that subclasses
 * override, then starts a SocketReceiver followed by a SocketSender, closing the socket if either
 * fails. openSocket tries each resolved address in turn when tryAllIps is set. createSocket
 * retries after asking for a privilege when the first attempt hits a SecurityException. A chunk
 * size set before connect is held and applied to the new receiver.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketConnection extends Connection
{
	private int port;
	private boolean tryAllIps = true;
	/**
	 * -1 means not set; only positive values are applied at connect.
	 */
	private int bytesToReceive = -1;
	private Socket socket;

	protected void setPort(int port)
	{
		this.port = port;
	}

	public void setBytesToReceive(int count)
	{
		if(receiver != null)
			super.setBytesToReceive(count);
		else
			bytesToReceive = count;
	}

	/**
	 * Returns null for an unknown host or a denied lookup, which makes openSocket fall back to
	 * connecting by host name.
	 */
	private InetAddress[] resolveAddresses(String host)
	{
		InetAddress addresses[] = null;
		try
		{
			addresses = InetAddress.getAllByName(host);
		}
		catch(UnknownHostException e)
		{
			Debug.printException(3, "getIps - Unknow Host", e);
		}
		catch(SecurityException e)
		{
			Debug.printException(3, "getIps - Security Exception", e);
		}
		return addresses;
	}

	public ConnectionInfo getConnectionInfo()
	{
		return new ConnectionInfo(ConnectionInfo.CONNECTION_TYPE_SOCKET, getPort(), null, 0, null, null);
	}

	private Socket openSocket(String host, int port)
		throws SecurityException, IOException
	{
		InetAddress addresses[] = null;
		Socket result = null;
		if(tryAllIps)
			addresses = resolveAddresses(host);
		if(addresses == null)
			result = new Socket(host, port);
		else
		{
			boolean connected = false;
			// j moves on only after a failure, and the last address's IOException is thrown again.
			// For example, with three addresses where the first two fail, the socket to the third
			// is returned.
			for(int j = 0; !connected && j < addresses.length;)
				try
				{
					Debug.println(3, "Trying to connect to: " + addresses[j]);
					result = new Socket(addresses[j], port);
					connected = true;
				}
				catch(IOException e)
				{
					Debug.printException(4, "getSocket IOException", e);
					if(++j == addresses.length)
					{
						Debug.println(3, "Throwing exception : " + e.toString());
						throw e;
					}
				}

		}
		return result;
	}

	protected void connect(String host, PrivilegeScope scope)
		throws IOException
	{
		// The receiver starts before the sender. A sender failure also stops the receiver before
		// the socket is closed.
		socket = createSocket(host, getPort(), scope);
		try
		{
			receiver = new SocketReceiver(socket, this);
			if(bytesToReceive > 0)
				receiver.setBytesToReceive(bytesToReceive);
			receiver.start();
		}
		catch(IOException receiverexception)
		{
			Debug.println("Can't create receiver: " + receiverexception);
			socket.close();
			throw receiverexception;
		}
		try
		{
			sender = new SocketSender(socket);
			sender.start();
		}
		catch(IOException e)
		{
			Debug.println("Can't create sender: " + e);
			receiver.stop();
			socket.close();
			throw e;
		}
	}

	public SocketConnection(int port, long timeout)
	{
		super(timeout);
		tryAllIps = true;
		this.port = port;
	}

	/**
	 * The first attempt runs without a privilege. After a SecurityException, the second vendor
	 * asks for "UniversalConnect" inside the scope, and every vendor retries once; a second
	 * SecurityException goes to the caller.
	 */
	protected Socket createSocket(String host, int port, PrivilegeScope scope)
		throws IOException
	{
		try
		{
			return openSocket(host, port);
		}
		catch(SecurityException e)
		{
			Debug.println("Failed to create a socket. Trying to get privilage");
		}
		if(StaticProps.m_bNSVendor)
			try
			{
				Class managerClass = Class.forName("netscape.security.PrivilegeManager");
				Class paramTypes[] = new Class[1];
				paramTypes[0] = Class.forName("java.lang.String");
				Method method = managerClass.getMethod("enablePrivilege", paramTypes);
				Object args[] = new Object[1];
				args[0] = "UniversalConnect";
				scope.begin();
				method.invoke(managerClass, args);
				scope.end();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		return openSocket(host, port);
	}

	/**
	 * When set to false, the host name is passed straight to Socket and no addresses are resolved.
	 */
	public void setTryAllIps(boolean tryAllIps)
	{
		this.tryAllIps = tryAllIps;
	}

	public int getPort()
	{
		return port;
	}

}
