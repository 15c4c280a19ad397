/*
 * A socket connection that removes the SOCKS proxy properties before opening its socket, so the
 * socket connects without the proxy. It reports itself as DIRECT_SOCKET. For the second vendor it
 * first asks for the "30Capabilities" privilege inside the scope.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Properties;

public class DirectSocketConnection extends SocketConnection
{

	public ConnectionInfo getConnectionInfo()
	{
		return new ConnectionInfo(ConnectionInfo.CONNECTION_TYPE_DIRECT_SOCKET, getPort(), null, 0, null, null);
	}

	public DirectSocketConnection(int port, long timeout)
	{
		super(port, timeout);
	}

	/**
	 * A failed privilege request is only logged; the socket attempt goes ahead anyway.
	 */
	protected Socket createSocket(String host, int port, PrivilegeScope scope)
		throws IOException
	{
		if(StaticProps.m_bNSVendor)
			try
			{
				Class managerClass = Class.forName("netscape.security.PrivilegeManager");
				Class paramTypes[] = new Class[1];
				paramTypes[0] = Class.forName("java.lang.String");
				Method method = managerClass.getMethod("enablePrivilege", paramTypes);
				Object args[] = new Object[1];
				args[0] = "30Capabilities";
				scope.begin();
				method.invoke(managerClass, args);
				scope.end();
			}
			catch(Exception exception)
			{
				Debug.printException(4, "Couldn't get netscape priviledge", exception);
			}
		removeProxySettings();
		return super.createSocket(host, port, scope);
	}

	/**
	 * The properties are removed from the JVM-wide set, so every later socket in the process is
	 * affected too. A SecurityException is passed on to the caller.
	 */
	void removeProxySettings()
		throws SecurityException
	{
		Debug.println(5, "removeProxySettings called");
		Properties properties = System.getProperties();
		properties.remove("socksProxyHost");
		properties.remove("socksProxyPort");
		System.setProperties(properties);
	}

}
