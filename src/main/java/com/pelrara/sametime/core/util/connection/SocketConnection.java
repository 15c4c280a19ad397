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
	 * -1 means unset. A value saved before connect is applied to the receiver only if it is
	 * positive.
	 */
	private int bytesToReceive = -1;
	private Socket socket;

	protected void setPort(int i)
	{
		port = i;
	}

	public void setBytesToReceive(int i)
	{
		if(receiver != null)
			super.setBytesToReceive(i);
		else
			bytesToReceive = i;
	}

	/**
	 * Returns null when the name cannot be resolved or resolving is not permitted.
	 */
	private InetAddress[] resolveAddresses(String s)
	{
		InetAddress addresses[] = null;
		try
		{
			addresses = InetAddress.getAllByName(s);
		}
		catch(UnknownHostException unknownhostexception)
		{
			Debug.printException(3, "getIps - Unknow Host", unknownhostexception);
		}
		catch(SecurityException securityexception)
		{
			Debug.printException(3, "getIps - Security Exception", securityexception);
		}
		return addresses;
	}

	public ConnectionInfo getConnectionInfo()
	{
		return new ConnectionInfo(0, getPort(), null, 0, null, null);
	}

	private Socket openSocket(String s, int i)
		throws SecurityException, IOException
	{
		InetAddress addresses[] = null;
		Socket result = null;
		if(tryAllIps)
			addresses = resolveAddresses(s);
		// When resolving fails or tryAllIps is off, the socket is opened by host name.
		if(addresses == null)
			result = new Socket(s, i);
		else
		{
			boolean connected = false;
			// Addresses are tried in order. The IOException from the last address is rethrown.
			for(int j = 0; !connected && j < addresses.length;)
				try
				{
					Debug.println(3, "Trying to connect to: " + addresses[j]);
					result = new Socket(addresses[j], i);
					connected = true;
				}
				catch(IOException ioexception)
				{
					Debug.printException(4, "getSocket IOException", ioexception);
					if(++j == addresses.length)
					{
						Debug.println(3, "Throwing exception : " + ioexception.toString());
						throw ioexception;
					}
				}

		}
		return result;
	}

	protected void connect(String s, PrivilegeScope privilegescope)
		throws IOException
	{
		socket = createSocket(s, getPort(), privilegescope);
		try
		{
			// The receiver is created before the sender. Each failure path closes the socket so it
			// does not leak.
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
		catch(IOException ioexception)
		{
			Debug.println("Can't create sender: " + ioexception);
			receiver.stop();
			socket.close();
			throw ioexception;
		}
	}

	public SocketConnection(int i, long l)
	{
		super(l);
		tryAllIps = true;
		port = i;
	}

	/**
	 * First tries without extra privilege. On a SecurityException it requests UniversalConnect on
	 * Netscape and retries once, and a second SecurityException propagates.
	 */
	protected Socket createSocket(String s, int i, PrivilegeScope privilegescope)
		throws IOException
	{
		try
		{
			return openSocket(s, i);
		}
		catch(SecurityException securityexception)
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
				privilegescope.begin();
				method.invoke(managerClass, args);
				privilegescope.end();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		return openSocket(s, i);
	}

	public void setTryAllIps(boolean flag)
	{
		tryAllIps = flag;
	}

	public int getPort()
	{
		return port;
	}

}
