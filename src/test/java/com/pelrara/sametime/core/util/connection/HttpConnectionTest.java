/*
 * Logs alice in over HttpConnection and bob over a socket, then checks a channel with one message
 * each way and the connection type alice ends up with. The cases are plain polling (with a
 * re-login), tunnelling through a local HTTP proxy, and falling back to HTTP after a socket
 * candidate whose port has no listener. exchange does the shared login and message round trip and
 * keeps both clients in fields for the steps that follow. The last test changes the cipher the
 * request sender builds and expects its second poll to be refused.
 */
package com.pelrara.sametime.core.util.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.sametime.community.STBaseTest.Client;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.util.enc.RC2Cipher;
import com.pelrara.standin.CommunityServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Alice logs in over HTTP to the stand-in, Bob over the socket.
 */
class HttpConnectionTest
{
    CommunityServer server;
    Client alice;
    Client bob;

    @BeforeEach
    void startServer() throws Exception
    {
        server = new CommunityServer(0, "stubs/users.txt");
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception
    {
        server.stop();
    }

    /** Logs Alice in by the connections given, then a channel to Bob and a message each way. */
    ConnectionInfo exchange(Connection... connections) throws Exception
    {
        alice = new Client();
        bob = new Client();
        bob.login(server.getPort(), "bob", "bobpw");
        alice.base.login("localhost", "alice", "alicepw", connections);
        alice.await("loggedIn");
        bob.await("loggedIn");
        Channel channel = alice.base.createChannel(77, 1, 2, EncLevel.ENC_LEVEL_NONE, "hi".getBytes(),
            new STLoginId("bob", "local"));
        channel.addChannelListener(alice);
        channel.open();
        bob.await("offered 77 from Alice Archer");
        bob.offered.accept();
        alice.await("opened");
        channel.sendMsg((short)4, "to bob".getBytes(), true);
        bob.await("msg 4 to bob");
        bob.offered.sendMsg((short)5, "to alice".getBytes(), true);
        alice.await("msg 5 to alice");
        return alice.base.getConnectionInfo();
    }

    @Test
    void polling() throws Exception
    {
        assertEquals(ConnectionInfo.CONNECTION_TYPE_HTTP_POLLING,
            exchange(new HttpConnection(server.getHttpPort(), 5000L)).getConnectionType());
        // logged in again before the old session expires: a channel reaches the new one
        alice.base.logout();
        // Logs in again at once, on a new HttpConnection.
        alice.base.login("localhost", "alice", "alicepw", new Connection[] {new HttpConnection(server.getHttpPort(), 5000L)});
        // alice's events were not cleared, so the first loggedIn is still among them; checking the
        // last element waits for the new one.
        STBaseTest.waitFor(() -> alice.events.lastElement().equals("loggedIn"));
        bob.base.createChannel(77, 1, 2, EncLevel.ENC_LEVEL_NONE, new byte[0], new STLoginId("alice", "local")).open();
        alice.await("offered 77 from Bob Baker");
    }

    @Test
    void tunnelThroughProxy() throws Exception
    {
        // A port just freed, for the proxy to listen on.
        int port = SocketConnectionTest.closedPort();
        File conf = File.createTempFile("tinyproxy", ".conf");
        FileWriter out = new FileWriter(conf);
        out.write("Port " + port + "\nListen 127.0.0.1\n");
        out.close();
        // The proxy's output is discarded; finally destroys the process and deletes its config
        // file, whatever the test's outcome.
        Process proxy = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try
        {
            // Polls until the proxy accepts a TCP connection, so the login does not start before
            // it is listening.
            STBaseTest.waitFor(() -> {
                try
                {
                    new Socket("127.0.0.1", port).close();
                    return true;
                }
                catch(IOException e)
                {
                    return false;
                }
            });
            // The last two arguments give the proxy host and port, and the returned info must
            // report HTTP (not polling) with that proxy port.
            ConnectionInfo info = exchange(new HttpConnection(server.getHttpPort(), 5000L, "127.0.0.1", port));
            assertEquals(ConnectionInfo.CONNECTION_TYPE_HTTP, info.getConnectionType());
            assertEquals(port, info.getProxyPort());
            // the others see the logout
            alice.base.logout();
            // bob's side of the channel closes when alice logs out through the proxy.
            bob.await("closed 80000019 ");
        }
        finally
        {
            proxy.destroy();
            conf.delete();
        }
    }

    @Test
    void fallbackFromClosedSocketPort() throws Exception
    {
        // The socket candidate's port has no listener, so the login must go on to the HTTP
        // candidate and report polling.
        assertEquals(ConnectionInfo.CONNECTION_TYPE_HTTP_POLLING, exchange(new SocketConnection(
            SocketConnectionTest.closedPort(), 5000L), new HttpConnection(server.getHttpPort(), 5000L)).getConnectionType());
    }

    @Test
    void wrongChallengeAnswerIsRefused() throws Exception
    {
        HttpRequestSender sender = new HttpRequestSender("localhost", server.getHttpPort())
        {
            // Ignores the key it is given and passes a new array of the same length, so the cipher
            // no longer matches the key the exchange set up.
            public RC2Cipher createCipher(byte key[], int len)
            {
                return super.createCipher(new byte[len], len);
            }
        };
        sender.poll(null);
        // The first poll is expected to succeed; the second, whose challenge answer comes from the
        // altered cipher, must fail with IOException.
        assertThrows(IOException.class, () -> sender.poll(null));
    }
}
