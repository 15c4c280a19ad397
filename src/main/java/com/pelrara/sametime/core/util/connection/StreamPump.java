/*
 * Copies an InputStream into a pipe whose reading end is this object. Another thread runs run(),
 * while callers read from the StreamPump itself.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * run() must be on a different thread from the reader, because a PipedOutputStream write blocks
 * when the pipe buffer is full until the reading end takes bytes.
 */
class StreamPump extends PipedInputStream
    implements Runnable
{
    /**
     * run copies the source into this pipe.
     */
    StreamPump(InputStream source) throws IOException
    {
        this.source = source;
        // Connecting the sink here makes this object the reading end of the pipe.
        sink = new PipedOutputStream(this);
    }

    public void run()
    {
        int currentByte;
        try
        {
            // Copies one byte at a time until end of stream. An IOException from either side stops
            // the copy without being reported.
            while((currentByte = source.read()) != -1) 
                sink.write(currentByte);
        }
        catch(IOException e) { }
        // Closing the sink lets readers of this pipe reach end of stream after the buffered bytes,
        // however the copy ended.
        try
        {
            sink.close();
        }
        catch(IOException e)
        {
            Debug.println("Couldn't close pipe: " + e);
        }
    }

    private PipedOutputStream sink;
    private InputStream source;
    private static int instanceCount = 0;

}
