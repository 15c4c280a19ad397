/*
 * Drives WihComp for three users in one place, on a loopback CommunityServer with only
 * PlaceService plugged in. Member is a client that creates its WihComp and listener before logging
 * in. It writes each place event as a string into the events vector it inherits, and await watches
 * that vector. The test checks the member list given on entry, the notices sent to those already
 * inside, and that text and data reach the other members but not the sender. It then checks
 * leaving, and a second entry by a member already inside.
 */
package com.pelrara.sametime.wih;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.standin.CommunityServer;
import com.pelrara.standin.PlaceService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WihTest
{
    /** A client in places; its listener records the events as strings. */
    static class Member extends STBaseTest.Client implements WihServiceListener
    {
        WihComp wih;

        Member(CommunityServer server, String name) throws Exception
        {
            // The component is made on the inherited session and listened to before login, so no
            // place event can come before the listener is there.
            wih = new WihComp(session);
            wih.addWihServiceListener(this);
            login(server.getPort(), name, name + "pw");
            // The constructor returns only after the login has been recorded, so a new member can
            // enter places at once.
            await("loggedIn");
        }

        public void placeEntered(WihEvent e)
        {
            String users = "";
            // Each user's name is added after a space, in the order the event gives them. Bob's
            // entry after Alice's therefore gives "entered room Alice Archer Bob Baker".
            for(int i = 0; i < e.getUsers().length; i++)
                users += " " + e.getUsers()[i].getName();
            events.addElement("entered " + e.getPlaceInfo().getPlaceName() + users);
        }

        public void enterPlaceFailed(WihEvent e)
        {
            events.addElement("enterFailed " + Integer.toHexString(e.getReason()));
        }

        public void placeLeft(WihEvent e)
        {
            events.addElement("left " + e.getReason());
        }

        public void userEnteredPlace(WihEvent e)
        {
            events.addElement("userEntered " + e.getUser().getName());
        }

        public void userLeftPlace(WihEvent e)
        {
            events.addElement("userLeft " + e.getUser().getName());
        }

        public void textReceived(WihEvent e)
        {
            events.addElement("text " + e.getText() + " from " + e.getUser().getName());
        }

        public void dataReceived(WihEvent e)
        {
            events.addElement("data " + e.getDataType() + " " + e.getDataSubType() + " "
                + Arrays.toString(e.getData()) + " from " + e.getUser().getName());
        }
    }

    @Test
    void threeMeetInAPlace() throws Exception
    {
        CommunityServer server = new CommunityServer(0, "stubs/users.txt");
        server.addService(PlaceService.SERVICE_TYPE, new PlaceService());
        server.start();
        try
        {
            // Events report the place name, so the expected strings use "room" and not the display
            // name.
            WihInfo room = new WihInfo("room", "The Room");
            Member alice = new Member(server, "alice");
            Member bob = new Member(server, "bob");
            Member carol = new Member(server, "carol");
            // The Integer that enterPlace returns identifies this member's stay, and it is later
            // passed to sendText, sendData and leavePlace.
            Integer aliceIn = alice.wih.enterPlace(room);
            alice.await("entered room Alice Archer");
            // Each entry waits for the one before it, which fixes the member order that the later
            // "entered" strings expect.
            Integer bobIn = bob.wih.enterPlace(room);
            bob.await("entered room Alice Archer Bob Baker");
            alice.await("userEntered Bob Baker");
            Integer carolIn = carol.wih.enterPlace(room);
            carol.await("entered room Alice Archer Bob Baker Carol Cole");
            bob.await("userEntered Carol Cole");

            alice.wih.sendText(aliceIn, "hello");
            // Both sends are made before any await, and every await only checks that its event is
            // among those recorded, so the arrival order between the two senders does not matter.
            bob.wih.sendData(bobIn, 7, 8, new byte[] {1, 2, 3});
            bob.await("text hello from Alice Archer");
            carol.await("text hello from Alice Archer");
            alice.await("data 7 8 [1, 2, 3] from Bob Baker");
            carol.await("data 7 8 [1, 2, 3] from Bob Baker");
            assertFalse(alice.events.contains("text hello from Alice Archer"));

            carol.wih.leavePlace(carolIn);
            // A leave that the member asked for itself reports reason 0.
            carol.await("left 0");
            alice.await("userLeft Carol Cole");
            bob.await("userLeft Carol Cole");

            // one who is in the place already is refused
            alice.wih.enterPlace(room);
            alice.await("enterFailed 80000203");
        }
        finally
        {
            server.stop();
        }
    }
}
