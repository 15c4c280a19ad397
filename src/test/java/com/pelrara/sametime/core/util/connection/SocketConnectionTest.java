/*
 * Drives SocketConnection through ConnectionFactory against a plain ServerSocket acting as the
 * peer. It covers moving on from a candidate whose port is closed, the initial bytes the peer
 * reads first, and reads delivered in chunks sized by the listener. It also covers repeated
 * keep-alive bytes, close with a reason code, a peer that drops, and a connect failure. Listener
 * records what it gets, and after each chunk it tells the connection how many bytes the next one
 * holds.
 */
package com.pelrara.sametime.core.util.connection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class SocketConnectionTest
{
    /** Asks for 1 byte, then 3, then the length those 3 bytes give, as ConnectionHandler does. */
    static class Listener implements ConnectionListener
    {
        Vector events = new Vector();
        Vector chunks = new Vector();
        Connection connected;

        public void onConnected(Connection connection)
        {
            connected = connection;
        }

        public void onFailed()
        {
            events.addElement("failed");
        }

        public void onDataReceived(byte data[], Connection connection)
        {
            chunks.addElement(data);
            // Traced for the peer's bytes 9,0,0,2,5,6,9,0,0,1,7, the chunks are {9}, {0,0,2},
            // {5,6}, {9}, {0,0,1}, {7}. A 1-byte chunk asks for 3. A 3-byte header (the 2nd, 5th,
            // ... chunk, so the count mod 3 is 2) asks for its third byte, read as a signed byte,
            // so lengths up to 127. A body then asks for 1 again.
            if(data.length == 1)
                connection.setBytesToReceive(3);
            else if(chunks.size() % 3 == 2)
                connection.setBytesToReceive(data[2]);
            else
                connection.setBytesToReceive(1);
        }

        public void onConnectionClosed(int reason, Connection connection)
        {
            events.addElement(Integer.valueOf(reason));
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for(int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Binds a free port and closes it at once, so a connection to it is expected to be refused.
     */
    static int closedPort() throws Exception
    {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    void connectsThroughTheSecondCandidateAndExchangesData() throws Exception
    {
        ServerSocket server = new ServerSocket(0);
        SocketConnection good = new SocketConnection(server.getLocalPort(), 5000);
        Listener listener = new Listener();
        // The first candidate's port is closed, so only the second can connect.
        new ConnectionFactory().startConnecting(new Connection[] {new SocketConnection(closedPort(), 5000), good},
            "localhost", new byte[] {1, 2, 3}, listener);
        Socket peer = server.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte first[] = new byte[3];
        in.readFully(first);
        // The bytes given to startConnecting are the first thing the peer reads.
        assertArrayEquals(new byte[] {1, 2, 3}, first);
        OutputStream out = peer.getOutputStream();
        out.write(new byte[] {9, 0, 0, 2, 5, 6, 9, 0, 0, 1, 7});
        out.flush();
        // Six chunks: two 1+3+body messages, as traced in Listener.
        waitFor(() -> listener.chunks.size() == 6);
        assertSame(good, listener.connected);
        int sizes[] = {1, 3, 2, 1, 3, 1};
        for(int i = 0; i < sizes.length; i++)
            assertEquals(sizes[i], ((byte[])listener.chunks.elementAt(i)).length);
        assertArrayEquals(new byte[] {5, 6}, (byte[])listener.chunks.elementAt(2));

        // The peer then reads the one-byte keep-alive twice, so it is sent again and again, not
        // just once.
        good.setKeepAliveParams(100L, new byte[] {(byte)0x80});
        assertEquals(0x80, in.read());
        assertEquals(0x80, in.read());

        // The reason given to close reaches onConnectionClosed unchanged, and the peer then reads
        // end of stream.
        good.close(0x1234);
        waitFor(() -> listener.events.contains(Integer.valueOf(0x1234)));
        assertEquals(-1, in.read());
        server.close();
    }

    @Test
    void lostConnectionAndFailureAreReported() throws Exception
    {
        ServerSocket server = new ServerSocket(0);
        Listener listener = new Listener();
        new ConnectionFactory().startConnecting(new Connection[] {new SocketConnection(server.getLocalPort(), 5000)},
            "localhost", new byte[] {1}, listener);
        Socket peer = server.accept();
        peer.getInputStream().read();
        // The peer reads the initial byte and answers one byte before the test waits for
        // onConnected.
        peer.getOutputStream().write(0);
        waitFor(() -> listener.connected != null);
        peer.close();
        // A peer that closes its end is reported through onConnectionClosed with this reason code.
        waitFor(() -> listener.events.contains(Integer.valueOf(0x80000019)));
        server.close();

        Listener refused = new Listener();
        new ConnectionFactory().startConnecting(new Connection[] {new SocketConnection(closedPort(), 5000)},
            "localhost", new byte[] {1}, refused);
        // With its only candidate refused, the factory calls onFailed.
        waitFor(() -> refused.events.contains("failed"));
    }
}
