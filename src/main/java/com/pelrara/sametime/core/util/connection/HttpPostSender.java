/*
 * Sends queued outgoing data to the server as one HTTP POST to /communityCBR/ on the given host
 * and port. Each post carries the current session token. The token in the reply replaces it, so
 * every request uses the token from the previous response. buildCompoundMessage drains the base
 * class's message queue into one byte array. getResponseStream retries opening the response once
 * after a SecurityException, asking the Netscape privilege manager for permission in between.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.StaticProps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

class HttpPostSender extends ConnectionSender
{
    /**
     * Synchronized so that two sends never interleave and each one reads the token left by the one
     * before. The token must be non-null, set through the constructor or setSessionData.
     */
    protected synchronized void send(byte a_bData[])
        throws IOException
    {
        URL url = new URL("http", host, port, "/communityCBR/");
        URLConnection conn = openConnection(url);
        output = new DataOutputStream(conn.getOutputStream());
        // writeByte keeps the low 8 bits, so the body starts with one 0xFF byte, then a 2-byte
        // token length and the token bytes.
        output.writeByte(255);
        output.writeShort(token.length);
        output.write(token, 0, token.length);
        output.write(a_bData);
        output.flush();
        output.close();
        output = null;
        // The response layout is one byte that is ignored, a signed 2-byte length, and that many
        // bytes of new token. A length of 3 reads three bytes, and those three bytes become the
        // token for the next send.
        input = new DataInputStream(getResponseStream(conn));
        input.readByte();
        token = new byte[input.readShort()];
        input.readFully(token);
        input.close();
    }

    protected void setSessionData(byte token[])
    {
        this.token = token;
    }

    /**
     * Makes one retry: a SecurityException from the first getInputStream falls through to the
     * second call at the end, whether or not enabling the privilege worked. A second
     * SecurityException reaches the caller.
     */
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
                Debug.println(4, "Requesting privilage fo HTTP connection.");
                if(StaticProps.m_bNSVendor)
                {
                    try
                    {
                        Class privMgr = Class.forName("netscape.security.PrivilegeManager");
                        Class args[] = new Class[1];
                        args[0] = Class.forName("java.lang.String");
                        Method enable = privMgr.getMethod("enablePrivilege", args);
                        Object invokeArgs[] = new Object[1];
                        invokeArgs[0] = "UniversalConnect";
                        // Uses reflection so that the class loads even where
                        // netscape.security.PrivilegeManager is absent. It runs only when
                        // StaticProps reports that vendor.
                        enable.invoke(privMgr, invokeArgs);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        break firstAttempt;
                    }
                    break firstAttempt;
                }
                break firstAttempt;
            }
            return stream;
        }
        return connection.getInputStream();
    }

    protected void onStart()
    {
    }

    public byte[] buildCompoundMessage()
        throws IOException
    {
        NdrOutputStream stream = new NdrOutputStream();
        // Loops until the inherited queue reports empty, writing each queued array in queue order
        // into one buffer.
        while(!super.messageQueue.isEmpty()) 
            stream.write((byte[])super.messageQueue.getNext());
        return stream.toByteArray();
    }

    /**
     * Sets up the connection for a body both ways, with caching disabled by setting and by header,
     * and an octet-stream content type.
     */
    protected URLConnection openConnection(URL a_url)
        throws IOException
    {
        URLConnection connection = a_url.openConnection();
        connection.setAllowUserInteraction(true);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Pragma", "No-Cache");
        connection.setRequestProperty("Content-Type", "Application/Octet-Stream");
        return connection;
    }

    protected boolean isReady()
    {
        return true;
    }

    /**
     * The fields are cleared first and then assigned, so the result is the three arguments.
     */
    protected HttpPostSender(String serverHost, int serverPort, byte new_token[])
    {
        host = null;
        port = 0;
        output = null;
        input = null;
        token = null;
        host = serverHost;
        port = serverPort;
        token = new_token;
    }

    protected void onStop()
    {
    }

    private DataInputStream input;
    private DataOutputStream output;
    /**
     * Session token sent with each post and replaced by each response.
     */
    private byte token[];
    private String host;
    private int port;
}
