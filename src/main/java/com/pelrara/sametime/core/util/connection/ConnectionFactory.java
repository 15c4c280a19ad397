/*
 * Tries a list of candidate connections in order on a background thread and reports the first one
 * that connects to a ConnectionListener. startConnecting stores the host, payload, candidates and
 * listener, then starts a thread that runs run(). For each candidate, run() builds a
 * PrivilegeScope and calls connect(). An IOException moves on to the next candidate; a normal
 * return ends the search. cancel() may be called from another thread: it sets a flag that the loop
 * checks before each candidate, and it finishes the attempt in progress through the shared
 * initializer field.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;

public class ConnectionFactory
    implements Runnable
{

    /**
     * Returns at once: the attempt runs on a new thread, and the listener hears the outcome
     * through onConnected or onFailed.
     */
    public void startConnecting(Connection connections[], String host, byte initData[], ConnectionListener listener)
    {
        // running is only set to true once the worker thread enters run(), so this guards against
        // a call made while an earlier attempt is still under way.
        Debug.stAssert(!running);
        this.host = host;
        this.listener = listener;
        candidates = connections;
        this.initData = initData;
        (new Thread(this, "Milo's connection factory thread, LTD. " + ++threadCount)).start();
    }

    public Connection[] getCandidates()
    {
        return candidates;
    }

    /**
     * The loop reads this field again on each step, so replacing the array while run() is active
     * changes which candidates are left to try.
     */
    public void setCandidates(Connection connections[])
    {
        candidates = connections;
    }

    /**
     * Worker body started by startConnecting; candidates, listener and host must all be set first.
     */
    public void run()
    {
        running = true;
        Debug.stAssert(candidates != null);
        Debug.stAssert(listener != null);
        Debug.stAssert(host != null);
        Connection successful = null;
tryCandidates:
        {
            synchronized(this)
            {
                // Cleared under the same lock that cancel() takes, so only a cancel that comes
                // after this point stops the search.
                cancelled = false;
            }
            int i = 0;
            do
            {
                // An empty array, or a cancel between attempts, ends the loop with successful
                // still null, so onFailed is reported.
                if(i >= candidates.length || cancelled)
                    break tryCandidates;
                Debug.println(4, "ConnectionFactory: Trying connection " + candidates[i]);
                try
                {
                    // A fresh PrivilegeScope is made for each candidate and kept in a field so
                    // that cancel() can reach the attempt in progress.
                    initializer = new PrivilegeScope(candidates[i], host, initData);
                    // Returns normally only when the candidate is awaiting its reply; on failure
                    // or timeout it throws IOException, which moves the loop to the next index.
                    initializer.connect();
                }
                catch(IOException ex)
                {
                    successful = null;
                    i++;
                    continue;
                }
                successful = candidates[i];
                break tryCandidates;
            } while(true);
        }
        initializer = null;
        if(successful != null)
        {
            Debug.println(3, "ConnectionFactory: Connection " + successful + " initialized");
            // The winning connection is announced before its close and data callbacks are pointed
            // at the listener; until then they still point wherever PrivilegeScope left them.
            listener.onConnected(successful);
            successful.setCloseListener(listener);
            successful.setDataHandler(listener);
        } else
        {
            listener.onFailed();
        }
        // Set back to false after the listener callbacks have returned, so startConnecting's
        // assertion holds again for the next attempt.
        running = false;
    }

    /**
     * Synchronized with the flag reset in run(). finish() wakes the initializer thread's waits.
     * The NullPointerException catch covers the case where no attempt is in progress.
     */
    public synchronized void cancel()
    {
        cancelled = true;
        Debug.println("ConnectionFactory: canceling connect request");
        try
        {
            initializer.finish();
        }
        catch(NullPointerException e) { }
    }

    public ConnectionFactory()
    {
        running = false;
        host = null;
        listener = null;
        candidates = null;
        initializer = null;
        cancelled = false;
        initData = null;
    }

    private boolean running;
    private String host;
    private ConnectionListener listener;
    private Connection candidates[];
    private byte initData[];
    /**
     * Attempt in progress; it is non-null only while a candidate is being tried, and cancel() uses
     * it.
     */
    private PrivilegeScope initializer;
    private boolean cancelled;
    /**
     * Counter shared by all instances, used only to number the worker thread names.
     */
    private static int threadCount = 0;

}
