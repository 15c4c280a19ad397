/*
 * Checks instant messages, encrypted messages, posts and announcements between clients logged in
 * to a local CommunityServer. Each Messenger logs in over a SocketConnection subclass that copies
 * every outgoing byte into sent before passing it on, so a test can search what left the client
 * for plain text. Callbacks from the Im, post and announcement services append strings to events,
 * which the tests wait for with await. open creates an Im from alice to bob and returns once it
 * reports open.
 */
package com.pelrara.sametime.im;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.announcement.AnnouncementComp;
import com.pelrara.sametime.announcement.AnnouncementEvent;
import com.pelrara.sametime.announcement.AnnouncementListener;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;
import com.pelrara.sametime.post.Post;
import com.pelrara.sametime.post.PostComp;
import com.pelrara.sametime.post.PostEvent;
import com.pelrara.sametime.post.PostServiceListener;
import com.pelrara.standin.CommunityServer;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Ims, encrypted Ims, posts and announcements between clients of the stand-in server.
 */
public class MessagingTest
{
    /** A logged-in client with the messaging components; it keeps every byte it sends. */
    static class Messenger extends STBaseTest.Client
        implements ImServiceListener, ImListener, PostServiceListener, AnnouncementListener
    {
        /**
         * Field initializers run after the superclass constructor and before the body, so the
         * components exist when the listeners are added below.
         */
        ImComp im = new ImComp(session);
        PostComp post = new PostComp(session);
        AnnouncementComp announcement = new AnnouncementComp(session);
        /**
         * Every outgoing message is appended here for the life of the client.
         */
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        /**
         * The latest Im offered to this client.
         */
        Im received;

        Messenger(int port, String name) throws Exception
        {
            im.addImServiceListener(this);
            post.addPostServiceListener(this);
            announcement.addAnnouncementListener(this);
            // The single connection copies data before the real send, so bytes are recorded even
            // if that send throws.
            base.login("localhost", name, name + "pw", new Connection[] {new SocketConnection(port, 5000L) {
                public void sendMessage(byte data[], byte type)
                {
                    sent.write(data, 0, data.length);
                    super.sendMessage(data, type);
                }
            }});
            await("loggedIn");
        }

        STUser user()
        {
            return base.getLogin().getMyUserInstance();
        }

        boolean sentText(String text) throws Exception
        {
            // ISO-8859-1 maps each byte to one char, so ASCII text that was sent shows up as a
            // substring.
            return sent.toString("ISO-8859-1").contains(text);
        }

        /** Offers are left to ImComp. */
        public void channelReceived(ChannelEvent e)
        {
        }

        public void imReceived(ImEvent e)
        {
            received = e.getIm();
            // Subscribing to the offered Im delivers its text, data and close events to events.
            received.addImListener(this);
            events.addElement("im " + received.getType() + " from " + received.getPartner().getName());
        }

        public void imOpened(ImEvent e)
        {
            events.addElement("im opened");
        }

        public void openImFailed(ImEvent e)
        {
            events.addElement("im failed " + Integer.toHexString(e.getReason()));
        }

        public void imClosed(ImEvent e)
        {
            events.addElement("im closed " + e.getReason());
        }

        public void textReceived(ImEvent e)
        {
            events.addElement("text " + e.getText());
        }

        public void dataReceived(ImEvent e)
        {
            // For example "data 3 4 abc"; the payload is decoded with the platform charset.
            events.addElement("data " + e.getDataType() + " " + e.getDataSubType() + " " + new String(e.getData()));
        }

        public void posted(PostEvent e)
        {
            Post p = e.getPost();
            // For example "post Lunch/At noon/2/extra"; getData must not be null here.
            events.addElement("post " + p.getSubject() + "/" + p.getBody() + "/" + p.getPriority() + "/" + new String(p.getData()));
        }

        public void announcementReceived(AnnouncementEvent e)
        {
            // The flag passed by the sender is appended, for example "Fire drill true".
            events.addElement("announcement from " + e.getSender().getName() + ": " + e.getText() + " " + e.isRespondAllowed());
        }
    }

    CommunityServer server;
    Messenger alice;
    Messenger bob;

    @BeforeEach
    void start() throws Exception
    {
        server = new CommunityServer(0, "stubs/users.txt");
        server.start();
        alice = new Messenger(server.getPort(), "alice");
        bob = new Messenger(server.getPort(), "bob");
    }

    @AfterEach
    void stop() throws Exception
    {
        server.stop();
    }

    Im open(EncLevel level) throws Exception
    {
        // bob must have registered type 1 first, and each test that calls open does so beforehand.
        Im im = alice.im.createIm(bob.user(), level, 1);
        im.addImListener(alice);
        im.open();
        // Polling until the Im is open means the caller can send at once.
        STBaseTest.waitFor(() -> im.isOpen());
        return im;
    }

    @Test
    void imCarriesTextAndDataBothWays() throws Exception
    {
        // The first registration returns 0, and registering the same type again returns a non-zero
        // code.
        assertEquals(0, bob.im.registerImType(1));
        assertEquals(0x80002004, bob.im.registerImType(1));
        Im im = open(EncLevel.ENC_LEVEL_NONE);
        bob.await("im 1 from Alice Archer");
        assertFalse(im.isEncrypted());
        im.sendText("hello bob");
        im.sendData(3, 4, "abc".getBytes());
        bob.await("text hello bob");
        bob.await("data 3 4 abc");
        bob.received.sendText("hello alice");
        bob.received.sendData(5, 6, "def".getBytes());
        alice.await("text hello alice");
        alice.await("data 5 6 def");
        im.close(7);
        bob.await("im closed 7");

        // carol has no client in this test, and opening to her is expected to fail with 80000201.
        Im toCarol = alice.im.createIm(new STUser(new STId("carol", "local"), "Carol", ""), EncLevel.ENC_LEVEL_NONE, 1);
        toCarol.addImListener(alice);
        toCarol.open();
        alice.await("im failed 80000201");

        // an unregistered type is refused
        assertEquals(0, bob.im.unregisterImType(1));
        assertEquals(0x80002005, bob.im.unregisterImType(1));
        Im refused = alice.im.createIm(bob.user(), EncLevel.ENC_LEVEL_NONE, 1);
        refused.addImListener(alice);
        refused.open();
        // With type 1 unregistered on bob's side, the open fails with a reason different from the
        // offline case.
        alice.await("im failed 80000202");
    }

    @Test
    void encryptedImIsRelayedAsCiphertext() throws Exception
    {
        bob.im.registerImType(1);
        // Both ends report encryption at this level.
        Im im = open(EncLevel.ENC_LEVEL_RC2_128);
        assertTrue(im.isEncrypted());
        assertTrue(bob.received.isEncrypted());
        im.sendText("secret for bob");
        bob.await("text secret for bob");
        bob.received.sendData(8, 9, "secret for alice".getBytes());
        alice.await("data 8 9 secret for alice");
        // Neither client's outgoing bytes contain the plaintext, although both texts arrived.
        assertFalse(alice.sentText("secret"));
        assertFalse(bob.sentText("secret"));

        // the same bytes on a plain Im are seen
        open(EncLevel.ENC_LEVEL_NONE).sendText("plain for bob");
        bob.await("text plain for bob");
        assertTrue(alice.sentText("plain for bob"));
    }

    @Test
    void postReachesTheRecipientsThatRegisteredItsType() throws Exception
    {
        // carol logs in only for this test.
        Messenger carol = new Messenger(server.getPort(), "carol");
        // Before alice registers type 20, createPost returns null.
        assertNull(alice.post.createPost(20, "s", "b", 1, null, new STUser[] {bob.user()}));
        assertEquals(0, alice.post.registerPostType(20));
        assertEquals(0, bob.post.registerPostType(20));
        assertEquals(0, carol.post.registerPostType(20));
        // The priority and extra bytes travel with the post, and each registered recipient
        // receives it.
        alice.post.createPost(20, "Lunch", "At noon", 2, "extra".getBytes(), new STUser[] {bob.user(), carol.user()}).send();
        bob.await("post Lunch/At noon/2/extra");
        carol.await("post Lunch/At noon/2/extra");
    }

    @Test
    void announcementReachesTheRecipients() throws Exception
    {
        Messenger carol = new Messenger(server.getPort(), "carol");
        // true allows responses and arrives as isRespondAllowed.
        alice.announcement.sendAnnouncement(new STObject[] {bob.user(), carol.user()}, true, "Fire drill");
        bob.await("announcement from Alice Archer: Fire drill true");
        carol.await("announcement from Alice Archer: Fire drill true");
        // false arrives as well, recorded as "Over false".
        alice.announcement.sendAnnouncement(new STObject[] {bob.user()}, false, "Over");
        bob.await("announcement from Alice Archer: Over false");
    }
}
