package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens one HTTP request to /communityCBR/ and uses its response body as the incoming stream of a
 * connection. openStream reads a short header that includes a session token, which getSessionData
 * exposes, and leaves the rest of the body in input for readFully. If getting the response stream
 * meets a SecurityException, the Netscape privilege request is wrapped in the PrivilegeScope's
 * begin/end so that the scope's timeout does not run down while the request is pending.
 */
class HttpSession extends ConnectionReceiver
{
    /**
     * Fills b completely from the response body. A read that returns 0 or -1 gives EOFException,
     * and a null input after closeInput gives IOException("stream closed").
     */
    protected void readFully(byte b[]) throws IOException
    {
        try
        {
            int len = b.length;
            int pos = 0;
            for(int offset = 0; offset < len;)
            {
                int r = input.read(b, pos + offset, len - offset);
                if(r <= 0)
                    throw new EOFException();
                offset += r;
            }

        }
        catch(NullPointerException e)
        {
            throw new IOException("stream closed");
        }
    }

    public byte[] getSessionData()
    {
        return token;
    }

    protected InputStream getResponseStream(URLConnection connection)
        throws IOException
    {
        InputStream stream;
firstAttempt:
        {
            stream = null;
            try
            {
                stream = connection.getInputStream();
            }
            catch(SecurityException se)
            {
                Debug.println(4, "Requesting privilage to create an HTTP connection.");
                if(StaticProps.m_bNSVendor)
                {
                    try
                    {
                        Class managerClass = Class.forName("netscape.security.PrivilegeManager");
                        Class paramTypes[] = new Class[1];
                        paramTypes[0] = Class.forName("java.lang.String");
                        Method method = managerClass.getMethod("enablePrivilege", paramTypes);
                        Object args[] = new Object[1];
                        args[0] = "UniversalConnect";
                        // setPrivilegeScope must be called before this path can run.
                        Debug.stAssert(scope != null);
                        // begin() marks the scope suspended, which makes joinWithTimeout wait
                        // without counting down the connect timeout while the privilege request
                        // runs.
                        scope.begin();
                        method.invoke(managerClass, args);
                        scope.end();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        break firstAttempt;
                    }
                    break firstAttempt;
                }
                break firstAttempt;
            }
            return stream;
        }
        // Second and last try. A SecurityException here reaches the caller.
        return connection.getInputStream();
    }

    protected void releaseInput()
    {
        closeInput();
    }

    public void setPrivilegeScope(PrivilegeScope scope)
    {
        this.scope = scope;
    }

    protected HttpSession(String serverHost, int serverPort, Connection parent)
        throws IOException
    {
        super(parent);
        host = null;
        port = 0;
        input = null;
        token = null;
        scope = null;
        host = serverHost;
        port = serverPort;
    }

    protected void closeInput()
    {
        if(input != null)
        {
            try
            {
                input.close();
            }
            catch(IOException e) { }
            input = null;
        }
    }

    /**
     * The response header is a byte that is ignored, a signed 2-byte token length, the token, and
     * then an int and a short whose values are also ignored. The body read after that is left in
     * input.
     */
    protected void openStream()
        throws IOException
    {
        URL url = new URL("http", host, port, "/communityCBR/");
        URLConnection connection = url.openConnection();
        connection.setAllowUserInteraction(true);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Pragma", "No-Cache");
        connection.setRequestProperty("Content-Type", "Application/Octet-Stream");
        input = getResponseStream(connection);
        DataInputStream dis = new DataInputStream(input);
        dis.readByte();
        token = new byte[dis.readShort()];
        dis.readFully(token);
        dis.readInt();
        dis.readShort();
    }

    protected String host;
    protected int port;
    protected InputStream input;
    protected byte token[];
    /**
     * Set through setPrivilegeScope and needed only on the privilege path of getResponseStream.
     */
    protected PrivilegeScope scope;
}
