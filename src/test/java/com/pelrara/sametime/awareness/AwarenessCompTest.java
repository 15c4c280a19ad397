/*
 * Exercises AwarenessComp against a local CommunityServer. Each test logs clients in, builds watch
 * lists, has Recorder listeners write what they hear as strings, and waits for the expected
 * strings. Status changes of a watched user are traced through login, setStatus and logout, and
 * reset is shown to silence one list while another list watching the same user keeps hearing.
 * Server attributes come from a per-test copy of a settings file, so rewriting that copy drives
 * change and removal events. Attribute queries on a user show one success and one failure.
 */
package com.pelrara.sametime.awareness;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.STBaseTest.Client;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.standin.CommunityServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AwarenessCompTest
{
    /** Records what a watch list reports, as strings. */
    static class Recorder extends AttributeAdapter implements StatusListener
    {
        /**
         * Vector's methods are synchronized, so listener callbacks can append while the test
         * thread checks contains.
         */
        Vector events = new Vector();

        public void userStatusChanged(StatusEvent e)
        {
            STUserStatus status = e.getWatchedUser().getStatus();
            // Takes the first of the three codes that isStatus matches, checking 0 first, and
            // falls back to -1. After bob's setStatus((short)128), only the third check matches,
            // so the entry is "status bob 128".
            int value = status.isStatus((short)0) ? 0 : status.isStatus((short)1) ? 1 : status.isStatus((short)128) ? 128 : -1;
            events.addElement("status " + e.getWatchedUser().getId() + " " + value);
        }

        public void attrChanged(AttributeEvent e)
        {
            // Each attribute of the event adds " key=int", giving for example "changed localhost
            // 9009=10000 9014=1".
            events.addElement("changed " + e.getWatchedObject().getId() + attributes(e));
        }

        public void attrRemoved(AttributeEvent e)
        {
            events.addElement("removed " + e.getWatchedObject().getId() + " " + e.getAttributeKey());
        }

        public void attrContentQueried(AttributeEvent e)
        {
            // Besides the event's list, attribute 6 is read straight from the watched object
            // through an STWatchedUser cast, so this works only when the queried item is a user.
            // The test expects "queried bob 6=1 1".
            events.addElement("queried " + e.getWatchedObject().getId() + attributes(e)
                + " " + ((STWatchedUser)e.getWatchedObject()).getAttribute(6).getInt());
        }

        public void queryAttrContentFailed(AttributeEvent e)
        {
            events.addElement("queryFailed " + e.getWatchedObject().getId());
        }

        static String attributes(AttributeEvent e)
        {
            // An event with no attributes yields "", so the entry is just the prefix and the id.
            String text = "";
            STExtendedAttribute list[] = e.getAttributeList();
            for(int i = 0; i < list.length; i++)
                text += " " + list[i].getKey() + "=" + list[i].getInt();
            return text;
        }

        void await(String event) throws InterruptedException
        {
            // Only an entry equal to the whole string counts. If it never appears, waitFor fails
            // the test after about ten seconds.
            waitFor(() -> events.contains(event));
        }
    }

    @TempDir
    Path dir;
    /**
     * A copy in the JUnit temp directory, so a test can rewrite it without touching
     * stubs/attributes.txt.
     */
    File attributes;
    CommunityServer server;
    STUser bob = new STUser(new STId("bob", "local"), "Bob Baker", "");

    @BeforeEach
    void startServer() throws Exception
    {
        attributes = dir.resolve("attributes.txt").toFile();
        // The copy must exist before its path is handed to addServices below.
        Files.copy(new File("stubs/attributes.txt").toPath(), attributes.toPath());
        // Port 0 lets the server pick a free port, which login reads back through getPort.
        server = new CommunityServer(0, "stubs/users.txt");
        CommunityServer.addServices(server, attributes.getPath());
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception
    {
        server.stop();
    }

    AwarenessComp login(Client client, String name) throws Exception
    {
        // The component is built on the session before the login starts, and the method returns
        // only after the client has recorded loggedIn.
        AwarenessComp awareness = new AwarenessComp(client.session);
        client.login(server.getPort(), name, name + "pw");
        client.await("loggedIn");
        return awareness;
    }

    @Test
    void watchListReportsStatusChanges() throws Exception
    {
        AwarenessComp alice = login(new Client(), "alice");
        WatchList list = alice.createWatchList();
        WatchList other = alice.createWatchList();
        Recorder recorder = new Recorder();
        Recorder otherRecorder = new Recorder();
        list.addStatusListener(recorder);
        other.addStatusListener(otherRecorder);
        list.addItem(bob);
        // Watching bob while he is offline first reports code 0.
        recorder.await("status bob 0");

        Client bobClient = new Client();
        AwarenessComp bobAwareness = login(bobClient, "bob");
        // Bob's login alone moves his status to code 1 on Alice's list.
        recorder.await("status bob 1");
        bobAwareness.setStatus((short)128);
        recorder.await("status bob 128");
        // The component also answers status lookups directly, not only through listeners.
        assertTrue(alice.findUserStatus(bob).isStatus((short)128));
        bobClient.base.logout();
        recorder.await("status bob 0");

        // a reset list hears no more, while another list watching the same user does
        other.addItem(bob);
        // The second list gets its own first report when it starts watching bob.
        otherRecorder.await("status bob 0");
        list.reset();
        // Snapshot taken after the reset; any later entry on the reset list would break the final
        // assertEquals.
        int heard = recorder.events.size();
        // Clears bob's record so only events of the new login remain in it.
        bobClient.events.clear();
        bobClient.login(server.getPort(), "bob", "bobpw");
        // The test expects 128, the status set before the logout, and not 1, after the second
        // login.
        otherRecorder.await("status bob 128");
        assertEquals(heard, recorder.events.size());
    }

    @Test
    void serverAttributesFollowTheSettingsFile() throws Exception
    {
        Client client = new Client();
        AwarenessComp alice = login(client, "alice");
        // Only keys added to the filter are delivered, here 9009 and 9014.
        alice.addToAttrFilter(new int[] {9009, 9014});
        WatchList list = alice.createWatchList();
        Recorder recorder = new Recorder();
        list.addAttrListener(recorder);
        // Watches the server object named by the login ("localhost"), not a user.
        list.addItem(client.base.getLogin().getServer());
        recorder.await("changed localhost 9009=10000 9014=1");

        String text = new String(Files.readAllBytes(attributes.toPath()));
        // Changes 9009's value from 10000 to 500 and drops the whole 9014 line. The second replace
        // matches only if that line ends in "\n".
        Files.write(attributes.toPath(), text.replace("server 9009 10000", "server 9009 500")
            .replace("server 9014 1\n", "").getBytes());
        // Moves the modification time two seconds ahead, so the rewritten file's time differs from
        // the one it had after the copy.
        attributes.setLastModified(attributes.lastModified() + 2000);
        // The change event now lists 9009 alone; the loss of 9014 arrives as a separate removed
        // event.
        recorder.await("changed localhost 9009=500");
        recorder.await("removed localhost 9014");

        list.addItem(bob);
        // Both the event's list and the recorder's direct read of attribute 6 give 1.
        list.queryAttrContent(bob, new int[] {6});
        recorder.await("queried bob 6=1 1");
        // Asking for key 1 is reported as a failure rather than as an empty result.
        list.queryAttrContent(bob, new int[] {1});
        recorder.await("queryFailed bob");
    }
}
