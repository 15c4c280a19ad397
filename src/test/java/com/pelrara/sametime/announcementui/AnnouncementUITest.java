/*
 * Starts a test CommunityServer from stub user and attribute files, logs in three clients, and
 * drives the announcement dialogs through AWT events. sending checks that Escape, Cancel and
 * closing the window dismiss the send dialog. It also checks that a blank message keeps Send
 * disabled, and that one sent announcement reaches each recipient once. receivingAndResponding
 * checks a dialog that can only close, then that Respond opens exactly one chat with the sender.
 * Windows are found by polling with waitFor, and private dialog state is read by reflection.
 */
package com.pelrara.sametime.announcementui;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.announcement.AnnouncementComp;
import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.chatui.ChatFrame;
import com.pelrara.sametime.chatui.ChatUIComp;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.sametime.core.types.*;
import com.pelrara.sametime.guiutils.misc.TextPanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.im.ImComp;
import com.pelrara.sametime.resourceloader.ResourceLoaderComp;
import com.pelrara.sametime.wih.WihComp;
import com.pelrara.standin.CommunityServer;

import java.awt.*;
import java.awt.event.*;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Announcements sent from the dialog and received by clients of the stand-in server.
 */
class AnnouncementUITest
{
    /** A logged-in client with the announcement and chat interfaces; its windows are owned by its frame. */
    static class Announcer extends STBaseTest.Client
    {
        /**
         * Each client's frame is set as its session's mainFrame, so shown tells this client's
         * windows from the others' by owner.
         */
        Frame frame = new Frame();
        AnnouncementComp service;
        AnnouncementUIComp ui;

        Announcer(CommunityServer server, String name) throws Exception
        {
            session.setSessionProperty("mainFrame", frame);
            // The components are created before login, so they are in place when the first
            // channels arrive.
            new ResourceLoaderComp(session);
            new ImComp(session);
            new WihComp(session);
            new AwarenessComp(session);
            new ChatUIComp(session);
            service = new AnnouncementComp(session);
            ui = new AnnouncementUIComp(session);
            login(server.getPort(), name, name + "pw");
            await("loggedIn");
        }

        /** Offers are left to ImComp. */
        public void channelReceived(ChannelEvent e)
        {
        }

        long announcements()
        {
            // Counts recorded event strings beginning with "multicast 0"; sending expects exactly
            // one per recipient.
            return events.stream().filter(e -> ((String)e).startsWith("multicast 0")).count();
        }

        Window shown(Class type) throws Exception
        {
            Window found[] = new Window[1];
            // Polls until a visible window of the type, owned by this client's frame, exists; if
            // several match, the last one listed is returned.
            waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (type.isInstance(w) && w.isVisible() && w.getOwner() == frame)
                        found[0] = w;
                return found[0] != null;
            });
            return found[0];
        }
    }

    CommunityServer server;
    Announcer alice, bob, carol;

    @BeforeEach
    void start() throws Exception
    {
        // The clients connect to server.getPort(), not to a fixed number.
        server = new CommunityServer(0, "stubs/users.txt");
        CommunityServer.addServices(server, "stubs/attributes.txt");
        server.start();
        alice = new Announcer(server, "alice");
        bob = new Announcer(server, "bob");
        carol = new Announcer(server, "carol");
    }

    @AfterEach
    void stop() throws Exception
    {
        // Disposing every window keeps dialogs and chat frames left by one test from being found
        // by shown in the next.
        for (Window w : Window.getWindows())
            w.dispose();
        server.stop();
    }

    static STUser user(String name)
    {
        // Users are named in the community "local", the same one the group in open uses.
        return new STUser(new STId(name, "local"), name, "");
    }

    /** The lines of a received announcement. */
    static String text(Window dialog) throws Exception
    {
        // TextPanel keeps its lines private, so they are read by reflection from the panel found
        // among the children of the dialog's first component.
        Field lines = TextPanel.class.getDeclaredField("lines");
        lines.setAccessible(true);
        for (Component c : ((Container)((Container)dialog).getComponent(0)).getComponents())
            if (c instanceof TextPanel)
                return String.join("~", (String[])lines.get(c));
        return null;
    }

    static void press(UbqDialog dialog, String label) throws Exception
    {
        // The action runs on the event thread through invokeAndWait, so the press has finished
        // before the test goes on; the label is the action command the dialog matches.
        EventQueue.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, label)));
    }

    static void key(SendAnnouncementDialog dialog, int modifiers, int code)
    {
        // Only a KEY_PRESSED with CHAR_UNDEFINED is sent, so the checks below rely on the dialog
        // acting on the press itself.
        dialog.messageArea.dispatchEvent(new KeyEvent(dialog.messageArea, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    SendAnnouncementDialog open(String message) throws Exception
    {
        // Two users and one group as recipients, which sending expects as three nodes in the
        // recipient tree.
        alice.ui.sendAnnouncement(new STObject[] {user("bob"), user("carol"), new STGroup(new STId("team", "local"), "Team", "")});
        SendAnnouncementDialog dialog = (SendAnnouncementDialog)alice.shown(SendAnnouncementDialog.class);
        dialog.messageArea.setText(message);
        // The text event is dispatched by hand so the dialog reacts to the new text as it would to
        // typing, e.g. by enabling or disabling Send.
        dialog.messageArea.dispatchEvent(new TextEvent(dialog.messageArea, TextEvent.TEXT_VALUE_CHANGED));
        return dialog;
    }

    @Test
    void sending() throws Exception
    {
        // Escape, Cancel and the window's close send nothing
        key(open("no"), 0, KeyEvent.VK_ESCAPE);
        SendAnnouncementDialog dialog = open("no");
        dialog.sendButton.dispatchEvent(new ActionEvent(dialog.sendButton, ActionEvent.ACTION_PERFORMED, "Cancel"));
        dialog = open("no");
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        assertFalse(dialog.isDisplayable());

        // A space and a newline count as blank, so Send stays disabled and Alt+S leaves the dialog
        // open.
        dialog = open(" \n");
        assertEquals(3, dialog.recipientTree.getModel().getNodes().size());
        assertFalse(dialog.sendButton.isEnabled());
        key(dialog, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_S);
        assertTrue(dialog.isDisplayable());
        // Alt+A must leave the respond checkbox checked.
        key(dialog, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_A);
        assertTrue(dialog.allowRespondCheckbox.getState());
        // The received dialog is expected to show this as two message lines after the heading,
        // with no empty line between them.
        dialog.messageArea.setText("Lunch\n\nat noon");
        dialog.messageArea.dispatchEvent(new TextEvent(dialog.messageArea, TextEvent.TEXT_VALUE_CHANGED));
        dialog.sendButton.dispatchEvent(new ActionEvent(dialog.sendButton, ActionEvent.ACTION_PERFORMED, "Send"));
        assertFalse(dialog.isDisplayable());

        for (Announcer a : new Announcer[] {bob, carol})
        {
            UbqDialog received = (UbqDialog)a.shown(UbqDialog.class);
            // The heading is built from the sender's display name, and each message line follows
            // it.
            assertEquals("Alice Archer announces:~Lunch~at noon", text(received));
            assertEquals(1, a.announcements());
        }
    }

    @Test
    void receivingAndResponding() throws Exception
    {
        // without leave to respond, the only button closes
        alice.service.sendAnnouncement(new STObject[] {user("bob")}, false, "Closed today\r\n");
        UbqDialog dialog = (UbqDialog)bob.shown(UbqDialog.class);
        press(dialog, "Close");
        // The trailing "\r\n" is not expected in the shown text; only "Questions?" follows the
        // heading.
        alice.service.sendAnnouncement(new STObject[] {user("bob")}, true, "Questions?\r\n");
        UbqDialog respondable = (UbqDialog)bob.shown(UbqDialog.class);
        assertEquals("Alice Archer announces:~Questions?", text(respondable));
        press(respondable, "Respond");

        // A one-element array lets the polling lambda write the count.
        int chats[] = new int[1];
        waitFor(() -> {
            // The count is reset on each poll so that frames from an earlier pass are not counted
            // twice.
            chats[0] = 0;
            for (Frame f : Frame.getFrames())
                if (f instanceof ChatFrame && f.isVisible() && ((ChatFrame)f).getChatModel().getSession() == bob.session
                        && ((ChatFrame)f).getChatModel().getPartner().getName().equals("Alice Archer"))
                    chats[0]++;
            return chats[0] > 0;
        });
        // Exactly one visible chat frame on the recipient's session is with the sender, so Respond
        // must not open two.
        assertEquals(1, chats[0]);
    }
}
