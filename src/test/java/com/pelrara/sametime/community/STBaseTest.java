/*
 * Tests STBase, the session's login and channel layer, against a local CommunityServer, and
 * supplies the Client and waitFor helpers that the other test classes use. A Client builds an
 * STSession with an STBase, registers itself for login, channel-offer and multicast events, starts
 * the session, and appends each event as a string to a Vector that tests poll. The tests cover: a
 * refused login retried from the refusal event, and a login right after a logout; a channel
 * offered, accepted, used both ways and closed; a failed open and a dropped connection; multicasts
 * through the server and from a hand-built frame on a raw socket; and a malformed frame.
 */
package com.pelrara.sametime.community;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.kernel.vpkmsg.MessageTypes;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;
import com.pelrara.standin.CommunityServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Clients, each an STSession with its STBase, against the stand-in server.
 */
public class STBaseTest
{
    /** One client; it records what its listeners are told, as strings. */
    public static class Client implements LoginListener, ChannelListener, ChannelServiceListener, MultiCastListener
    {
        public STSession session = new STSession();
        public STBase base;
        public Vector events = new Vector();
        /**
         * The last channel offered to this client, replaced at each offer; the lost-connection
         * test spots a new offer by comparing references.
         */
        public Channel offered;

        public Client() throws Exception
        {
            base = new STBase(session);
            base.addLoginListener(this);
            base.addChannelServiceListener(this);
            base.addMultiCastListener(this);
            session.start();
        }

        public void login(int port, String name, String password) throws Exception
        {
            // The host is always localhost; the one connection in the array goes to the given
            // port.
            base.login("localhost", name, password, new Connection[] {new SocketConnection(port, 5000L)});
        }

        public void loggedIn(LoginEvent e)
        {
            events.addElement("loggedIn");
        }

        public void loggedOut(LoginEvent e)
        {
            // The reason is written in hex, for example "loggedOut 80000211" after a refused login
            // and "loggedOut 0" after a plain logout.
            events.addElement("loggedOut " + Integer.toHexString(e.getReason()));
        }

        public void channelReceived(ChannelEvent e)
        {
            // Keeps the channel, listens on it so its open, message and close events are recorded
            // too, records its service type and the sender's display name, and marks the offer
            // consumed.
            offered = e.getChannel();
            offered.addChannelListener(this);
            events.addElement("offered " + offered.getServiceType() + " from " + offered.getRemoteUser().getName());
            e.setConsumed(true);
        }

        public void channelOpened(ChannelEvent e)
        {
            events.addElement("opened");
        }

        public void channelOpenFailed(ChannelEvent e)
        {
            events.addElement("openFailed " + Integer.toHexString(e.getReason()));
        }

        public void channelClosed(ChannelEvent e)
        {
            // A close without data leaves an empty tail after the space, as in "closed 80000019 ".
            events.addElement("closed " + Integer.toHexString(e.getReason()) + " " + (e.getData() == null ? "" : new String(e.getData())));
        }

        public void channelMsgReceived(ChannelEvent e)
        {
            events.addElement("msg " + e.getMessageType() + " " + new String(e.getData()));
        }

        public void multiCastReceived(MultiCastEvent e)
        {
            events.addElement("multicast " + e.getType() + " " + new String(e.getData()) + " from " + e.getSender().getName());
        }

        public void await(String event) throws InterruptedException
        {
            waitFor(() -> events.contains(event));
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 200 times, 50 ms apart (about ten seconds), and returns at once if the
        // condition already holds.
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        // A last check, so a condition met during the final sleep still passes; otherwise the test
        // fails here.
        assertTrue(condition.getAsBoolean());
    }

    CommunityServer server;

    @BeforeEach
    void startServer() throws Exception
    {
        // No services are added; these tests need only login, channels and multicast.
        server = new CommunityServer(0, "stubs/users.txt");
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception
    {
        server.stop();
    }

    @Test
    void loginIsCheckedAndLogoutReported() throws Exception
    {
        Client alice = new Client();
        // a login asked for when the refusal is reported is carried out
        alice.base.addLoginListener(new LoginAdapter()
        {
            public void loggedOut(LoginEvent e)
            {
                // Only a nonzero reason (the refusal) retries. A plain logout reports 0 and is not
                // retried, so the listener cannot loop.
                if(e.getReason() != 0)
                    alice.base.login("localhost", "alice", "alicepw", new Connection[] {new SocketConnection(server.getPort(), 5000L)});
            }
        });
        // The wrong password is refused; the loggedIn awaited below comes from the listener's
        // retry.
        alice.login(server.getPort(), "alice", "wrong");
        alice.await("loggedIn");
        assertTrue(alice.base.isLoggedIn());
        assertEquals("Alice Archer", alice.base.getLogin().getMyUserInstance().getName());
        assertEquals(new STLoginId("alice", "local"), alice.base.getLogin().getMyUserInstance().getLoginId());
        assertEquals("localhost", alice.base.getLogin().getServer().getName());
        alice.base.logout();
        assertFalse(alice.base.isLoggedIn());
        // and so is one right after a logout
        alice.login(server.getPort(), "alice", "alicepw");
        // Expected in order: refusal, retried login, logout, and the login right after it.
        waitFor(() -> alice.events.size() == 4);
        assertEquals("[loggedOut 80000211, loggedIn, loggedOut 0, loggedIn]", alice.events.toString());
    }

    @Test
    void channelBetweenTwoUsers() throws Exception
    {
        Client alice = new Client();
        Client bob = new Client();
        alice.login(server.getPort(), "alice", "alicepw");
        bob.login(server.getPort(), "bob", "bobpw");
        alice.await("loggedIn");
        bob.await("loggedIn");

        // The first argument shows up as the service type in the offer ("offered 77"), and the
        // create data "hi" reaches Bob through getCreateData.
        Channel channel = alice.base.createChannel(77, 1, 2, EncLevel.ENC_LEVEL_NONE, "hi".getBytes(),
            new STLoginId("bob", "local"));
        // Alice listens on her own channel, so its opened, message and closed events go into her
        // record.
        channel.addChannelListener(alice);
        channel.open();
        bob.await("offered 77 from Alice Archer");
        assertArrayEquals("hi".getBytes(), bob.offered.getCreateData());
        bob.offered.accept();
        alice.await("opened");
        assertTrue(channel.isOpen());
        channel.sendMsg((short)4, "to bob".getBytes(), true);
        bob.await("msg 4 to bob");
        bob.offered.sendMsg((short)5, "to alice".getBytes(), true);
        alice.await("msg 5 to alice");
        // The close reason and data reach Alice unchanged, as "closed 9 bye".
        bob.offered.close(9, "bye".getBytes());
        alice.await("closed 9 bye");
        Channel first = bob.offered;
        assertFalse(channel.isOpen());

        // Carol is not logged in, so opening a channel to her fails, and the reason is recorded in
        // hex.
        Channel nobody = alice.base.createChannel(77, 1, 2, EncLevel.ENC_LEVEL_NONE, new byte[0],
            new STLoginId("carol", "local"));
        nobody.addChannelListener(alice);
        nobody.open();
        alice.await("openFailed 80000201");

        // a lost connection closes the channels and logs out
        Channel again = alice.base.createChannel(77, 1, 2, EncLevel.ENC_LEVEL_NONE, new byte[0],
            new STLoginId("bob", "local"));
        again.addChannelListener(alice);
        again.open();
        waitFor(() -> bob.offered != first);
        bob.offered.accept();
        waitFor(() -> again.isOpen());
        // Stopping the server drops the connection. Alice records both a logout and the channel's
        // close with the same reason and no data.
        server.stop();
        alice.await("loggedOut 80000019");
        alice.await("closed 80000019 ");
    }

    @Test
    void multiCastReachesTheRecipients() throws Exception
    {
        Client alice = new Client();
        Client bob = new Client();
        alice.login(server.getPort(), "alice", "alicepw");
        bob.login(server.getPort(), "bob", "bobpw");
        alice.await("loggedIn");
        bob.await("loggedIn");
        alice.base.sendMultiCast(new STObject[] {bob.base.getLogin().getMyUserInstance()}, (short)3, "news".getBytes());
        bob.await("multicast 3 news from Alice Archer");

        // one naming a channel that has no listener on the client is passed over (a server of
        // the test's own, as the stand-in names channel 0 alone)
        ServerSocket own = new ServerSocket(0);
        Client carol = new Client();
        carol.login(own.getLocalPort(), "carol", "carolpw");
        // Carol's login connects to this socket, giving the test the server end of her connection.
        Socket peer = own.accept();
        // The same text is sent as data and as channel name, so the recorded entry shows which
        // channel got through.
        for(String channel : new String[] {"@C 5", "@C 0"})
        {
            VpkMessage msg = new VpkMessage(MessageTypes.MULTICAST, 0);
            msg.writeBoolean(true);
            // The message carries a flag, Alice's user as sender, type 3, the text as data, then
            // an int 1 and the text again as channel name.
            alice.base.getLogin().getMyUserInstance().dump(msg);
            msg.writeShort(3);
            msg.writeBytes(channel.getBytes());
            msg.writeInt(1);
            msg.writeUTF(channel);
            // The message bytes are wrapped once more through an NdrOutputStream before they are
            // written to the socket.
            NdrOutputStream frame = new NdrOutputStream();
            frame.writeBytes(msg.toByteArray());
            peer.getOutputStream().write(frame.toByteArray());
        }
        carol.await("multicast 3 @C 0 from Alice Archer");
        peer.close();
        own.close();
    }

    @Test
    void malformedFrameDropsTheClient() throws Exception
    {
        Socket socket = new Socket("localhost", server.getPort());
        new DataOutputStream(socket.getOutputStream()).write(new byte[] {0, 0, 0, 2, 1, 2});
        // The read blocks until the server closes the connection, which shows up as end of stream
        // (-1).
        assertEquals(-1, new DataInputStream(socket.getInputStream()).read());
        socket.close();
    }
}
