/*
 * Checks that a buddy list saved by one BLComp login reaches another login of the same user. Two
 * clients log in as "alice" and wait until the service is available. The first sets a list holding
 * a private group with two kinds of user and a public group. The second is told of the update and
 * then retrieves the list, which is compared through buddyListToString and checked for the classes
 * of its entries. Finally stringToBuddyList is given text in which a user line comes ahead of any
 * group line.
 */
package com.pelrara.sametime.buddylist;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.STBaseTest.Client;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.storage.StorageComp;
import com.pelrara.standin.CommunityServer;

import java.util.Vector;

import org.junit.jupiter.api.Test;

public class BLCompTest
{
    /** Records the events of a BLComp by name, and the last list. */
    static class Recorder implements BLServiceListener
    {
        Vector events = new Vector();
        BL bl;

        public void blRetrieveFailed(BLEvent e)
        {
            events.addElement("retrieveFailed");
        }

        public void blRetrieveSucceeded(BLEvent e)
        {
            bl = e.getBL();
            events.addElement("retrieved");
        }

        public void blSetFailed(BLEvent e)
        {
            events.addElement("setFailed");
        }

        public void blSetSucceeded(BLEvent e)
        {
            events.addElement("set");
        }

        public void blUpdated(BLEvent e)
        {
            events.addElement("updated");
        }

        public void serviceAvailable(BLEvent e)
        {
            events.addElement("available");
        }

        public void serviceUnavailable(BLEvent e)
        {
            events.addElement("unavailable");
        }
    }

    BLComp login(Client client, Recorder recorder, int port) throws Exception
    {
        // Both components sit on the session before the login starts.
        new StorageComp(client.session);
        BLComp comp = new BLComp(client.session);
        comp.addBLServiceListener(recorder);
        client.login(port, "alice", "alicepw");
        // Returns only once "available" is recorded, so the caller's BLComp calls find the service
        // up.
        waitFor(() -> recorder.events.contains("available"));
        return comp;
    }

    @Test
    void buddyListRoundTripsBetweenTwoLogins() throws Exception
    {
        CommunityServer server = new CommunityServer(0, "stubs/users.txt");
        CommunityServer.addServices(server, "stubs/attributes.txt");
        server.start();
        Recorder firstRecorder = new Recorder();
        Recorder secondRecorder = new Recorder();
        BLComp first = login(new Client(), firstRecorder, server.getPort());
        // Both clients log in as the same user, so the list set by one belongs to the other too.
        BLComp second = login(new Client(), secondRecorder, server.getPort());

        Vector users = new Vector();
        users.addElement(new STBLUser(new STId("bob", "local"), "Bob Baker", "", "Bobby"));
        users.addElement(new AimUser("aimpal", "Aim Pal", "", "Pal"));
        Vector groups = new Vector();
        groups.addElement(new PrivateGroup("friends", "My Friends", "", true, users));
        groups.addElement(new PublicGroup(new STId("staff", "local"), "Staff", "", false));
        BL bl = new BL(groups);
        first.setBuddyList(bl);
        waitFor(() -> firstRecorder.events.contains("set"));
        // The second login, which did not set the list, is the one told of the update.
        waitFor(() -> secondRecorder.events.contains("updated"));

        second.getBuddyList();
        waitFor(() -> secondRecorder.events.contains("retrieved"));
        // Both sides are rendered by the same method: first the list as sent, then the list as
        // read back.
        assertEquals(first.buddyListToString(bl), second.buddyListToString(secondRecorder.bl));
        // Group order survives the round trip: the private group is first and the public group
        // second.
        Vector read = ((PrivateGroup)secondRecorder.bl.getblGroups().elementAt(0)).getUsersInGroup();
        assertTrue(read.elementAt(0) instanceof STBLUser && read.elementAt(1) instanceof AimUser);
        assertTrue(secondRecorder.bl.getblGroups().elementAt(1) instanceof PublicGroup);
        // This server is created inside the test, so it is stopped explicitly; the parsing below
        // needs no server.
        server.stop();

        // a user before the first group is dropped
        BL parsed = first.stringToBuddyList("Version=3.1.3\r\nU x1::local X,x\r\nG g2 G O\r\n");
        assertEquals(0, ((PrivateGroup)parsed.getblGroups().elementAt(0)).getUsersInGroup().size());
    }
}
