/*
 * Runs the chat windows of logged-in clients on a local CommunityServer without a real user. The
 * tests call frame methods, dispatch synthetic AWT events to components, and press dialog buttons
 * on the event thread. Private fields such as the chat area, the status bar and the model's
 * members are read through reflection. Each expectation is awaited with waitFor, since lines and
 * invitations travel through the server. The tests cover a two-party chat with typing notice,
 * blinking and closing; a conference by invitation and a declined invitation; meetings and
 * upgrading a chat to one; and the frame's menus, keys and options.
 */
package com.pelrara.sametime.chatui;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.filetransferui.FileTransferUI;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;
import com.pelrara.sametime.im.ImComp;
import com.pelrara.sametime.resourceloader.ResourceLoaderComp;
import com.pelrara.sametime.wih.WihComp;
import com.pelrara.standin.CommunityServer;

import java.awt.*;
import java.awt.event.*;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Chat windows of clients of the stand-in server, driven by events dispatched to their parts.
 */
class ChatUITest
{
    /** A logged-in client with the chat user interface and what it needs. */
    static class Chatter extends STBaseTest.Client
    {
        /**
         * The chat component the tests drive; the other components built in the constructor are
         * not kept.
         */
        ChatUIComp chatUI;

        Chatter(CommunityServer server, String name) throws Exception
        {
            new ResourceLoaderComp(session);
            new ImComp(session);
            new WihComp(session);
            AwarenessComp awareness = new AwarenessComp(session);
            chatUI = new ChatUIComp(session);
            login(server.getPort(), name, name + "pw");
            await("loggedIn");
            // others see this user online once its awareness channel is open
            awareness.createWatchList().addItem(base.getLogin().getMyUserInstance());
            // A non-null own status is taken as the sign that the awareness channel is open.
            // Without this wait, a chat started at once could find this user offline.
            waitFor(() -> awareness.findUserStatus(base.getLogin().getMyUserInstance()) != null);
        }

        /** Offers are left to ImComp. */
        public void channelReceived(ChannelEvent e)
        {
        }

        /** The newest shown chat window of this client in the mode (1 send, 2 two-party, 3 conference). */
        ChatFrame frame(int mode) throws Exception
        {
            // waitFor returns nothing, so the frame is searched for once more after the wait
            // succeeds.
            waitFor(() -> shown(mode) != null);
            return shown(mode);
        }

        ChatFrame shown(int mode)
        {
            ChatFrame found = null;
            // Frames of every client in the JVM are listed. The session check keeps only this
            // client's, and the last match in the array wins.
            for (Frame f : Frame.getFrames())
                if (f instanceof ChatFrame && f.isVisible() && ((ChatFrame)f).chatMode == mode && ((ChatFrame)f).getChatModel().getSession() == session)
                    found = (ChatFrame)f;
            return found;
        }
    }

    CommunityServer server;
    Chatter alice;
    Chatter bob;

    @BeforeEach
    void start() throws Exception
    {
        server = new CommunityServer(0, "stubs/users.txt");
        CommunityServer.addServices(server, "stubs/attributes.txt");
        server.start();
        alice = new Chatter(server, "alice");
        bob = new Chatter(server, "bob");
    }

    @AfterEach
    void stop() throws Exception
    {
        // Disposes every window, dialogs included, so the next test's searches by title cannot
        // find leftovers.
        for (Window w : Window.getWindows())
            w.dispose();
        server.stop();
    }

    static STUser user(String name, String displayName)
    {
        return new STUser(new STId(name, "local"), displayName, "");
    }

    static Object field(Object owner, Class type, String name) throws Exception
    {
        // getDeclaredField does not look at superclasses, so type must be the class that declares
        // the field, not a subclass of it.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static String status(ChatFrame frame) throws Exception
    {
        // Two reflective steps: the frame's status bar first, then that bar's status text.
        return (String)field(field(frame, ChatFrame.class, "statusbar"), Statusbar.class, "status");
    }

    static String text(ChatFrame frame) throws Exception
    {
        // Each received line appears as "Name: text" ending in "\n", which the tests compare
        // against.
        return ((TextArea)field(frame.getChatPanel(), ChatPanel.class, "chatArea")).getText();
    }

    static void send(ChatFrame frame, String line)
    {
        frame.getChatPanel().getChatSendField().setText(line);
        // Fills the field and sends through the panel directly, without key or button events.
        frame.getChatPanel().sendAllText();
    }

    /** The shown dialog of the type and title whose owner is the frame, if given. */
    static Dialog dialog(Class type, String title, Frame owner) throws Exception
    {
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final.
        Dialog found[] = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible() && title.equals(((Dialog)w).getTitle()) && (owner == null || w.getOwner() == owner))
                    found[0] = (Dialog)w;
            return found[0] != null;
        });
        return found[0];
    }

    /** On the event thread, after the dialog's opening. */
    static void press(ActionListener dialog, String label) throws Exception
    {
        // invokeAndWait runs the listener on the AWT event thread and blocks until it returns; the
        // button label is passed as the action command.
        EventQueue.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, label)));
    }

    static MenuItem item(ChatFrame frame, String label)
    {
        MenuBar bar = frame.getMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                if (bar.getMenu(i).getItem(j).getLabel().equals(label))
                    return bar.getMenu(i).getItem(j);
        // Returns null when no item has the label; choose would then throw a NullPointerException.
        return null;
    }

    static void choose(ChatFrame frame, String label)
    {
        MenuItem item = item(frame, label);
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
    }

    static void key(ChatFrame frame, int code)
    {
        Component field = frame.getChatPanel().getChatSendField();
        // A key press with Alt held, the given key code and no character, dispatched straight to
        // the send field.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** Alice opens a chat to Bob and sends the line; Bob's window shows it. */
    ChatFrame[] chat(String line) throws Exception
    {
        // Alice's frame opens in send mode (1) before any line; Bob's appears in two-party mode
        // (2) once the line reaches him.
        alice.chatUI.create1On1ChatById(user("bob", "Bob Baker"));
        ChatFrame aliceFrame = alice.frame(1);
        send(aliceFrame, line);
        ChatFrame bobFrame = bob.frame(2);
        // Exact equality means Bob's window holds only this one line, prefixed with Alice's
        // display name.
        waitFor(() -> { try { return text(bobFrame).equals("Alice Archer: " + line + "\n"); } catch (Exception e) { return false; } });
        return new ChatFrame[] {aliceFrame, bobFrame};
    }

    static void waitStatus(ChatFrame frame, String expected) throws Exception
    {
        // Reflection failures count as "not yet". waitFor still checks once more at the end and
        // fails the test if the status never matches.
        waitFor(() -> { try { return status(frame).equals(expected); } catch (Exception e) { return false; } });
    }

    @Test
    void twoPartyChat() throws Exception
    {
        ChatFrame frames[] = chat("hello bob");
        assertEquals("Alice Archer: hello bob\n", text(frames[0]));
        TextField field = frames[1].getChatPanel().getChatSendField();
        field.setText("h");
        // The text event is dispatched by hand, so the typing notice goes out for the "h" set
        // above.
        field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
        waitStatus(frames[0], "Bob Baker is responding...");
        // Alice's window, left for another, blinks at the answer until she comes back to it (on a
        // desktop that keeps the focus where it is)
        alice.chatUI.setToFrontOnMessage(false);
        alice.chatUI.setBlinkOnMessage(true);
        // Keeps the frame from taking the focus, so the deactivation below is not undone by the
        // window system.
        frames[0].setFocusableWindowState(false);
        String title = frames[0].getTitle();
        // Listeners are called directly, not through the event queue, so the frame sees itself as
        // left at once.
        for (WindowListener l : frames[0].getWindowListeners())
            l.windowDeactivated(new WindowEvent(frames[0], WindowEvent.WINDOW_DEACTIVATED));
        send(frames[1], "hi alice");
        waitFor(() -> { try { return text(frames[0]).endsWith("Bob Baker: hi alice\n"); } catch (Exception e) { return false; } });
        // While blinking, the title reads "New message".
        waitFor(() -> frames[0].getTitle().equals("New message"));
        for (WindowListener l : frames[0].getWindowListeners())
            l.windowActivated(new WindowEvent(frames[0], WindowEvent.WINDOW_ACTIVATED));
        // Activation restores the title the frame had before the blink.
        assertEquals(title, frames[0].getTitle());

        frames[0].dispatchEvent(new WindowEvent(frames[0], WindowEvent.WINDOW_CLOSING));
        // Closing disposes the frame within the dispatch call, so it is no longer displayable
        // right after.
        assertFalse(frames[0].isDisplayable());
        waitStatus(frames[1], "Alice Archer has left the chat.");
        // Once the partner has left, Bob's frame disables sending.
        assertFalse(frames[1].sendButton.isEnabled());
    }

    @Test
    void conferenceFromAChatAndADeclinedInvitation() throws Exception
    {
        // Carol logs in before the chat, so she is online when invited.
        Chatter carol = new Chatter(server, "carol");
        ChatFrame frames[] = chat("hello");
        frames[0].showInviteDialog();
        InviteDialog invite = (InviteDialog)dialog(InviteDialog.class, "Invite Others", null);
        invite.usersField.setText("carol");
        press(invite, "Invite");
        // Taken as Carol's prompt because she is the only one invited at this point; the search
        // cannot filter by owner.
        press((UbqDialog)dialog(UbqDialog.class, "Invitation", null), "Accept");
        // Accepting opens Carol's window in conference mode (3).
        ChatFrame carolFrame = carol.frame(3);
        waitStatus(frames[0], "Carol Cole has joined the chat.");
        // lines reach those in the place: Bob joins it on Alice's invitation over the chat
        waitFor(() -> { try { return frames[1].chatMode == 3 && ((Vector)field(frames[1].getChatModel(), ChatModel.class, "members")).size() == 2; } catch (Exception e) { return false; } });
        send(carolFrame, "hi all");
        waitFor(() -> { try { return text(frames[0]).endsWith("Carol Cole: hi all\n") && text(frames[1]).endsWith("Carol Cole: hi all\n"); } catch (Exception e) { return false; } });

        // Carol leaves and is invited again with the text "again"; her decline must bring an Alert
        // owned by Alice's frame.
        carolFrame.closeChat();
        waitStatus(frames[1], "Carol Cole has left the chat.");
        frames[0].getChatModel().inviteToConference(new STUser[] {user("carol", "Carol Cole")}, "again");
        press((UbqDialog)dialog(UbqDialog.class, "Invitation", null), "Decline");
        dialog(UbqDialog.class, "Alert", frames[0]);
    }

    @Test
    void meetingsRunTheirChatAsAConference() throws Exception
    {
        // The meeting is named "Plans" and invites Bob, whose acceptance opens his window as a
        // conference.
        alice.chatUI.createMeeting(MeetingTypes.ST_VIDEO_MEETING, "Plans", "please come", true, new STUser[] {user("bob", "Bob Baker")});
        press((UbqDialog)dialog(UbqDialog.class, "Invitation", null), "Accept");
        ChatFrame bobFrame = bob.frame(3);
        send(bobFrame, "here");
        // alice.frame(3) is searched again on each poll, so the wait also covers her window
        // appearing.
        waitFor(() -> { try { return text(alice.frame(3)).equals("Bob Baker: here\n"); } catch (Exception e) { return false; } });
        assertEquals("Plans", bobFrame.getChatModel().getConfInfo().getDisplayName());
        // The meeting type is derived from the model's activities list, not stored as a field.
        assertEquals(MeetingTypes.ST_VIDEO_MEETING, ChatConstants.getMeetingType((Vector)field(bobFrame.getChatModel(), ChatModel.class, "activities")));

        // upgrading a two-party chat invites the partner to a meeting
        ChatFrame frames[] = chat("let's meet");
        choose(frames[0], "Start a Meeting...");
        UpgradeDialog upgrade = (UpgradeDialog)dialog(UpgradeDialog.class, "Start a Meeting", frames[0]);
        // Ticking the first type box yields an audio meeting, as the last assertion shows.
        upgrade.typeBoxes[0].setState(true);
        press(upgrade, "OK");
        // Pressing OK clears the frame's reference to its upgrade dialog.
        assertNull(frames[0].upgradeDialog);
        press((UbqDialog)dialog(UbqDialog.class, "Invitation", null), "Accept");
        ChatFrame meeting = alice.frame(3);
        waitStatus(meeting, "Bob Baker has joined the chat.");
        assertEquals(MeetingTypes.ST_AUDIO_MEETING, ChatConstants.getMeetingType((Vector)field(meeting.getChatModel(), ChatModel.class, "activities")));
    }

    @Test
    void menusKeysAndOptions() throws Exception
    {
        Vector done = new Vector();
        alice.session.setSessionProperty("fileTransferMaxFileSize", Integer.valueOf(-1));
        // A lambda is registered under the file transfer component's name, so "Send File..."
        // reaches it with the chat partner and records "file to <name>".
        alice.session.registerComponent("com.pelrara.sametime.filetransferui.FileTransferUIComp", (FileTransferUI)u -> done.addElement("file to " + u.getName()));
        ((DefaultChatFactory)alice.chatUI.getChatFactory()).setAddToListListener(new AddToListListener() {
            public void addToList(STUser users[]) { done.addElement("add " + users[0].getName()); }
            public void editNickname(STUser user) { }
        });
        ChatFrame frames[] = chat("one");
        ChatFrame frame = frames[0];
        // The chat starts encrypted.
        assertTrue(frame.getChatModel().isEncrypted());
        Image key = ((ResourceLoaderComp)alice.session.getCompApi(ResourceLoaderComp.COMP_NAME)).getImage("images/encrypt_key.gif");
        // Compared by identity, so this holds only if the resource loader hands back the same
        // Image instance the status bar holds.
        waitFor(() -> { try { return field(field(frame, ChatFrame.class, "statusbar"), Statusbar.class, "encImage") == key; } catch (Exception e) { return false; } });

        TextField field = frame.getChatPanel().getChatSendField();
        field.setText("abc");
        field.selectAll();
        // Cut empties the field, and Paste then restores "abc" from the clipboard.
        choose(frame, "Cut");
        assertEquals("", field.getText());
        choose(frame, "Paste");
        assertEquals("abc", field.getText());
        choose(frame, "Clear All");
        assertEquals("", text(frame));
        choose(frame, "Send File...");
        choose(frame, "Add to Contact List");
        // Both menu actions ran before this point, in menu order.
        assertEquals("[file to Bob Baker, add Bob Baker]", done.toString());

        // Alt+S sends the pasted "abc", which Bob's window must show.
        key(frame, KeyEvent.VK_S);
        waitFor(() -> { try { return text(frames[1]).endsWith("Alice Archer: abc\n"); } catch (Exception e) { return false; } });
        key(frame, KeyEvent.VK_I);
        dialog(InviteDialog.class, "Invite Others", null);
        key(frame, KeyEvent.VK_C);
        // Alt+C closes the frame within the dispatch, as the window close does.
        assertFalse(frame.isDisplayable());
    }
}
