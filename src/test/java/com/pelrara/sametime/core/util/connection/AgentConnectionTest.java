/*
 * Logs users in to a local CommunityServer through AgentConnection. It checks a channel carried
 * both ways, a logout and immediate login repeated over many cycles, and that losing the server is
 * reported. It also checks falling back to a SocketConnection when the agent library cannot be
 * loaded. That last case runs main in a child JVM, which prints whether the agent connected.
 */
package com.pelrara.sametime.core.util.connection;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.STBaseTest.Client;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.standin.CommunityServer;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Logins through the stand-in agent library, which the build puts on java.library.path.
 */
class AgentConnectionTest
{
    CommunityServer server;

    @BeforeEach
    void startServer() throws Exception
    {
        // Port 0 is passed here; the tests read the port actually used through getPort.
        server = new CommunityServer(0, "stubs/users.txt");
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception
    {
        server.stop();
    }

    /**
     * Candidates are tried in array order: the agent first, then a direct socket to the same port,
     * so the login succeeds whether or not the agent connects.
     */
    static Client loginThroughAgent(AgentConnection agent, int port, String name) throws Exception
    {
        Client client = new Client();
        client.base.login("localhost", name, name + "pw",
            new Connection[] {agent, new SocketConnection(port, 5000L)});
        client.await("loggedIn");
        return client;
    }

    @Test
    void channelThroughTheAgentAndClose() throws Exception
    {
        AgentConnection agent = new AgentConnection(server.getPort(), null, 0, false, null, null, false, 5000L);
        Client alice = new Client();
        alice.base.login("localhost", "alice", "alicepw", new Connection[] {agent});
        Client bob = new Client();
        bob.login(server.getPort(), "bob", "bobpw");
        alice.await("loggedIn");
        bob.await("loggedIn");
        assertTrue(agent.isConnected());

        // Twenty cycles repeat logout and immediate re-login, each with a new AgentConnection, so
        // a failure that depends on timing has many chances to appear.
        for(int cycle = 0; cycle < 20; cycle++)
        {
            // Both event records start empty each cycle, so the awaits below are matched against
            // this cycle's events.
            alice.events.clear();
            bob.events.clear();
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

            // a logout while bob keeps sending returns and is reported
            Channel fromBob = bob.offered;
            // Sends until the channel is no longer open, so alice's logout falls while bob's
            // messages are still arriving.
            Thread sender = new Thread(() -> {
                while(fromBob.isOpen())
                    fromBob.sendMsg((short)5, "more".getBytes(), true);
            });
            sender.start();
            alice.await("msg 5 more");
            // and a login at once is not thrown off by what was still arriving
            AgentConnection next = new AgentConnection(server.getPort(), null, 0, false, null, null, false, 5000L);
            // Logout and login run on their own thread, so a hang shows up as a thread still alive
            // after the 10-second join instead of blocking the test.
            Thread relogin = new Thread(() -> {
                alice.base.logout();
                alice.base.login("localhost", "alice", "alicepw", new Connection[] {next});
            });
            relogin.start();
            relogin.join(10000);
            assertFalse(relogin.isAlive());
            alice.await("loggedOut 0");
            alice.await("loggedIn");
            bob.await("closed 80000019 ");
            // Copied to a final local for the lambda, because agent is reassigned for the next
            // cycle.
            AgentConnection last = agent;
            // The replaced connection must report itself disconnected once the logout is done.
            waitFor(() -> !last.isConnected());
            agent = next;
        }
    }

    @Test
    void lostServerIsReported() throws Exception
    {
        AgentConnection agent = new AgentConnection(server.getPort(), null, 0, false, null, null, false, 5000L);
        Client alice = loginThroughAgent(agent, server.getPort(), "alice");
        assertTrue(agent.isConnected());
        // Stopping the server under a logged-in client must both log alice out and leave the agent
        // disconnected.
        server.stop();
        alice.await("loggedOut 80000019");
        assertFalse(agent.isConnected());
    }

    /** A VM whose java.library.path lacks the library logs in through the next candidate. */
    @Test
    void withoutTheLibraryTheNextCandidateConnects() throws Exception
    {
        // The child JVM gets this class path but no java.library.path setting. It runs main with
        // the server's port as its only argument and writes its errors to this process's stderr.
        Process vm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), AgentConnectionTest.class.getName(), "" + server.getPort())
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Fails if the child has not exited within 30 seconds.
        assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
        // The child's only stdout line must show a completed login with the agent not connected,
        // so the socket candidate carried it.
        assertEquals("loggedIn, agent connected: false", new String(vm.getInputStream().readAllBytes()).trim());
    }

    public static void main(String args[]) throws Exception
    {
        AgentConnection agent = new AgentConnection(Integer.parseInt(args[0]), null, 0, false, null, null, false, 5000L);
        try
        {
            loginThroughAgent(agent, Integer.parseInt(args[0]), "alice");
            System.out.println("loggedIn, agent connected: " + agent.isConnected());
        }
        finally
        {
            // Exits in every case, so threads left by the login cannot keep the child alive. The
            // exit status is always 0, so only the printed line tells success.
            System.exit(0);
        }
    }
}
