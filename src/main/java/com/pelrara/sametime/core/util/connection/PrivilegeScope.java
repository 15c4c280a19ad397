/*
 * Runs one connection attempt on a separate thread with a time limit. connect() records this
 * object as the connection's close listener, starts run() inside a lock shared across the VM, and
 * joins with the connection's timeout. While the join runs, begin()/end() can pause the countdown.
 * The socks proxy system properties are read before the attempt and written back after it. run()
 * connects, sends the optional payload once connected, and waits until the connection is awaiting
 * its reply; finish() or a close ends either wait early. Success is judged only by
 * isAwaitingReply() after the join; in every other case connect() closes the connection and throws
 * IOException.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

class PrivilegeScope
    implements ConnectionCloseListener, Runnable
{
    /**
     * Keeps socksProxyHost and socksProxyPort so that restoreProxySettings can put them back once
     * the attempt is done. A failure to enable the privilege is ignored, and a failure to read the
     * properties is only logged.
     */
    protected void loadProxySettings()
    {
        if(StaticProps.m_bNSVendor)
            try
            {
                Class priv = Class.forName("netscape.security.PrivilegeManager");
                Class args[] = new Class[1];
                args[0] = Class.forName("java.lang.String");
                Method enable = priv.getMethod("enablePrivilege", args);
                Object invokeArgs[] = new Object[1];
                invokeArgs[0] = "30Capabilities";
                enable.invoke(priv, invokeArgs);
            }
            catch(Exception exception) { }
        try
        {
            Hashtable props = System.getProperties();
            socksHost = (String)props.get("socksProxyHost");
            socksPort = (String)props.get("socksProxyPort");
        }
        catch(Exception e)
        {
            Debug.println(3, "Failed to get system propeties");
        }
    }

    /**
     * A connect failure is stored for connect() to report. closed is set so that the caller logs a
     * failure instead of a timeout.
     */
    public void run()
    {
        try
        {
            connection.connect(host, this);
        }
        catch(Exception e)
        {
            failure = e;
            closed = true;
            return;
        }
        synchronized(this)
        {
            // Waits in 250 ms slices, so the loop also checks the finished flag when no notifyAll
            // arrives.
            while(!connection.isConnected() && !finished) 
                try
                {
                    wait(250L);
                }
                catch(InterruptedException e) { }
            // The payload is sent once, with a type byte of 0, and only if nothing has ended the
            // attempt.
            if(!finished && payload != null)
                connection.sendMessage(payload, (byte)0);
            while(!connection.isAwaitingReply() && !finished) 
                try
                {
                    wait(250L);
                }
                catch(InterruptedException e) { }
            // Set whichever way the waits ended, so a later finish() changes nothing.
            finished = true;
        }
    }

    void end()
    {
        suspended = false;
    }

    /**
     * Wakes both waits in run(). ConnectionFactory.cancel and connection close both end up here.
     */
    synchronized void finish()
    {
        finished = true;
        notifyAll();
    }

    /**
     * While the attempt runs, this object is the connection's close listener; connect() detaches
     * it if the attempt fails.
     */
    public synchronized void onConnectionClosed(int status, Connection connection)
    {
        closed = true;
        finish();
    }

    protected void restoreProxySettings()
    {
        if(StaticProps.m_bNSVendor)
            try
            {
                Class priv = Class.forName("netscape.security.PrivilegeManager");
                Class args[] = new Class[1];
                args[0] = Class.forName("java.lang.String");
                Method enable = priv.getMethod("enablePrivilege", args);
                Object invokeArgs[] = new Object[1];
                invokeArgs[0] = "30Capabilities";
                enable.invoke(priv, invokeArgs);
            }
            catch(Exception exception) { }
        // Writes back only if a host was kept. The port is restored only together with a host, and
        // clearing socksHost makes a second call do nothing.
        if(socksHost != null)
        {
            Properties props = System.getProperties();
            props.put("socksProxyHost", socksHost);
            if(socksPort != null)
                props.put("socksProxyPort", socksPort);
            System.setProperties(props);
            socksHost = null;
        }
    }

    PrivilegeScope(Connection connection, String host, byte payload[])
    {
        closed = false;
        this.payload = null;
        finished = false;
        suspended = false;
        socksHost = null;
        socksPort = null;
        this.host = host;
        this.connection = connection;
        this.payload = payload;
    }

    /**
     * A timeout of 0 means no limit. Each slice is a 250 ms join followed by 250 ms sleeps for as
     * long as suspended is set, and only the join slices count. For example, a timeout of 1000
     * allows four joins; a negative timeout returns at once.
     */
    protected void joinWithTimeout(Thread thread, long timeout)
    {
        boolean no_time_limit = timeout == 0L;
        do
        {
            if(!no_time_limit && timeout <= 0L || !thread.isAlive())
                break;
            try
            {
                thread.join(250L);
            }
            catch(InterruptedException e) { }
            timeout -= 250L;
            while(suspended && thread.isAlive()) 
                try
                {
                    Thread.sleep(250L);
                }
                catch(InterruptedException e) { }
        } while(true);
    }

    void begin()
    {
        suspended = true;
    }

    /**
     * Must be called at most once for each attempt. It throws IOException unless the connection
     * ends up awaiting its reply.
     */
    protected void connect()
        throws IOException
    {
        failure = null;
        connection.setCloseListener(this);
        Thread thread = new Thread(this, "Dana's connection initializer. " + ++threadCount);
        IOException ex = null;
        // The whole attempt, including the proxy property change, runs under one lock shared
        // across the VM, so attempts made by different scopes run one after another.
        synchronized(VMLock.getLocker())
        {
            loadProxySettings();
            thread.start();
            joinWithTimeout(thread, connection.getTimeout());
            // A thread that is still running after the time limit is stopped, so that the lock is
            // not held any longer.
            if(thread.isAlive())
                thread.stop();
            restoreProxySettings();
        }
        // Success is decided by the connection's state, not by how the thread ended. A reply that
        // is already pending counts as connected, even after a timeout.
        if(!connection.isAwaitingReply())
        {
            connection.setCloseListener(null);
            connection.close();
            if(closed)
                Debug.println(5, "Connection failed");
            else
                Debug.println(5, "Connection timed out");
            ex = null;
            // A stored IOException is thrown as it is, and any other exception is wrapped. With no
            // stored failure, the attempt is reported as timed out, even if the cause was a close.
            if(failure != null)
                if(failure instanceof IOException)
                    ex = (IOException)failure;
                else
                {
                    Debug.printException(3, this + "Exception during initialization ", failure);
                    ex = new IOException("Exception during initialization.");
                }
            else
                ex = new IOException("Timed out");
            throw ex;
        } else
        {
            return;
        }
    }

    private Connection connection;
    private String host;
    private boolean closed;
    private byte payload[];
    private Exception failure;
    /**
     * Volatile because run() reads it while finish() sets it from another thread.
     */
    private volatile boolean finished;
    /**
     * Set by begin() and cleared by end() from the thread that requests the privilege, and read by
     * the joining thread.
     */
    private volatile boolean suspended;
    String socksHost;
    String socksPort;
    private static int threadCount = 0;

}
