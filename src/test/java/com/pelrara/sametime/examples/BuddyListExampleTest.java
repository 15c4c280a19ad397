/*
 * Runs BuddyListExample instances logged in to a local CommunityServer and drives their AWT
 * awareness lists as a user would. It posts mouse, key and action events, then checks the models,
 * chat frames, dialogs and the tools window. Helpers find nodes, components, visible windows and
 * chat frames, and read private fields by reflection. After each posted event they wait on the
 * event queue, so the assertions see its effect. After each test every example is logged out,
 * every window disposed and the server stopped.
 */
package com.pelrara.sametime.examples;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.AwarenessView;
import com.pelrara.sametime.awarenessui.AwarenessViewController;
import com.pelrara.sametime.awarenessui.AwarenessViewEvent;
import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.chatui.ChatFrame;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.*;
import com.pelrara.standin.CommunityServer;

import java.awt.*;
import java.awt.event.*;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The awareness list, its popup menus and the example, run as examples logged in to the stand-in.
 */
class BuddyListExampleTest
{
    CommunityServer server;
    /**
     * Each example built by example(), so stop can log them all out.
     */
    Vector<BuddyListExample> examples = new Vector<>();

    @BeforeEach
    void start() throws Exception
    {
        server = new CommunityServer(0, "stubs/users.txt");
        CommunityServer.addServices(server, "stubs/attributes.txt");
        server.start();
    }

    @AfterEach
    void stop() throws Exception
    {
        for (BuddyListExample example : examples)
            example.community.logout();
        // Disposes every window in this VM, dialogs opened by the tests included, so none is left
        // for the next test to find.
        for (Window w : Window.getWindows())
            w.dispose();
        server.stop();
    }

    /** The user's example, which stores the buddies as its list first. */
    BuddyListExample example(String name, String... buddies) throws Exception
    {
        // Arguments are host, user, password (the name plus pw), port and then the buddies:
        // example("alice", "bob") passes localhost, alice, alicepw, the port and bob.
        Vector<String> args = new Vector<>(java.util.List.of("localhost", name, name + "pw", "" + server.getPort()));
        args.addAll(java.util.List.of(buddies));
        BuddyListExample example = new BuddyListExample(args.toArray(new String[0]));
        examples.add(example);
        // Returns only once logged in, so callers can use the model and session at once.
        waitFor(() -> example.community.isLoggedIn());
        return example;
    }

    static AwarenessNode node(Vector nodes, String id)
    {
        for (Object node : nodes)
        {
            // A node whose key is an STUser matches on its id and is not searched further. Any
            // other node, such as a group, is searched through its children. The first match in
            // list order wins, so a user listed in a group is found before the same user listed
            // later at the top level.
            AwarenessNode found = ((AwarenessNode)node).getKey() instanceof STUser
                ? (((STUser)((AwarenessNode)node).getKey()).getId().getId().equals(id) ? (AwarenessNode)node : null)
                : node(((AwarenessNode)node).getChilds(), id);
            if (found != null)
                return found;
        }
        return null;
    }

    static boolean online(AwarenessModel model, String id)
    {
        AwarenessNode node = node(model.getNodes(), id);
        // False also when the user is not in the model at all, for example after deletion.
        return node != null && node.isOnline();
    }

    static Component find(Container parent, Class type)
    {
        for (Component c : parent.getComponents())
        {
            // Depth-first; a container of the asked type is returned before its children are
            // looked at.
            Component found = type.isInstance(c) ? c : c instanceof Container ? find((Container)c, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The shown window of the class named. */
    static Window shown(String className)
    {
        // Matched by simple class name, so dialogs of classes this test does not import can be
        // found; hidden windows are skipped.
        for (Window w : Window.getWindows())
            if (w.isVisible() && w.getClass().getSimpleName().equals(className))
                return w;
        return null;
    }

    static ChatFrame chat(BuddyListExample example, boolean conference)
    {
        // A chat frame belongs to the example when its chat model uses the example's session.
        // conference picks between the one-to-one and the conference frame, which can both be
        // open.
        for (Frame f : Frame.getFrames())
            if (f instanceof ChatFrame && f.isVisible() && ((ChatFrame)f).getChatModel().getSession() == example.session
                && ((ChatFrame)f).getChatModel().isInConfMode() == conference)
                return (ChatFrame)f;
        return null;
    }

    static Object field(Object owner, Class type, String name) throws Exception
    {
        // Looks the field up on the class given, not the owner's runtime class, so a private field
        // declared in a superclass can be read.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Dispatched on the event thread, as a user's input is. */
    static void post(AWTEvent e) throws Exception
    {
        // postEvent only queues the event; the empty invokeAndWait returns once everything queued
        // before it has been dispatched, this event included.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
        EventQueue.invokeAndWait(() -> {});
    }

    static void press(TreeView tree, int row, int x, int clicks, int modifiers, boolean popup) throws Exception
    {
        // Rows are taken as 18 pixels high and y is the middle of the row: row 2 gives 2 * 18 + 9
        // = 45. The last argument marks the press as a popup trigger.
        post(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, x, row * 18 + 9, clicks, popup));
    }

    /**
     * The key on the row. Dispatched to the list itself, as when it has the focus: without a window
     * manager, which window gets the focus after a click is not sure.
     */
    static void key(TreeView tree, int row, int code) throws Exception
    {
        // A plain click first selects the row, so the key acts on that row.
        press(tree, row, 60, 1, 0, false);
        EventQueue.invokeAndWait(() -> tree.dispatchEvent(
            new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** The popup's item with the label, or null. */
    static MenuItem item(AwarenessViewController controller, String label) throws Exception
    {
        // Reads the controller's private popupMenu, so a popup must have been opened before this
        // is called.
        PopupMenu popup = (PopupMenu)field(controller, AwarenessViewController.class, "popupMenu");
        for (int i = 0; i < popup.getItemCount(); i++)
            if (popup.getItem(i).getLabel().equals(label))
                return popup.getItem(i);
        return null;
    }

    /** The popup on the row, again until the server's attributes give it the item labelled. */
    static void popup(TreeView tree, int row, AwarenessViewController controller, String label) throws Exception
    {
        waitFor(() -> {
            // An exception from press or item makes this poll return false, so a menu not built
            // yet is tried again rather than failing the test.
            try { press(tree, row, 60, 1, 0, true); return item(controller, label) != null; }
            catch (Exception e) { return false; }
        });
    }

    /** On the event thread, as a user's choice is; what it throws fails the test. */
    static void choose(AwarenessViewController controller, String label) throws Exception
    {
        MenuItem item = item(controller, label);
        // The label is the assertion message, so a failure names the disabled item.
        assertTrue(item.isEnabled(), label);
        // The action event goes to the item directly, without the popup menu being shown.
        EventQueue.invokeAndWait(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    @Test
    void list() throws Exception
    {
        // alice's list holds bob and carol, but only bob logs in, so carol stays offline.
        BuddyListExample alice = example("alice", "bob", "carol");
        example("bob");
        waitFor(() -> online(alice.model, "bob"));
        // The node's name carries bob's status.
        assertEquals("bob - online", node(alice.model.getNodes(), "bob").getName());
        assertFalse(online(alice.model, "carol"));
        Vector<AwarenessViewEvent> events = new Vector<>();
        alice.model.addAwarenessViewListener(e -> events.add(e));

        TreeView tree = (TreeView)find(alice.frame, TreeView.class);
        // Row 0 is pressed at x 5 before any other row is used; below, row 1 is bob and row 2 is
        // carol.
        press(tree, 0, 5, 1, 0, false);
        press(tree, 1, 60, 1, 0, false);
        // A single click on bob is reported to the listener with bob as the selected user.
        assertEquals("bob", events.lastElement().getUsers()[0].getName());
        // A double click on bob opens a one-to-one chat frame.
        press(tree, 1, 60, 2, 0, false);
        waitFor(() -> chat(alice, false) != null);

        // Enter on offline carol is expected to bring up a dialog titled Alert.
        key(tree, 2, KeyEvent.VK_ENTER);
        assertEquals("Alert", ((Dialog)shown("UbqDialog")).getTitle());
        shown("UbqDialog").dispose();
        // Delete on carol removes her from the model.
        key(tree, 2, KeyEvent.VK_DELETE);
        assertNull(node(alice.model.getNodes(), "carol"));
    }

    @Test
    void chatPopup() throws Exception
    {
        BuddyListExample alice = example("alice");
        example("bob");
        example("carol");
        // A second model on alice's session with its own ChatController, so the popup's items are
        // those this controller offers.
        AwarenessModel model = new AwarenessModel(alice.session);
        // Rows as used below: 0 the Friends group, 1 bob, 2 carol in the group and 3 the external
        // carol added at the top level.
        model.addUsers(new STGroup(new STId("Friends", "local"), "Friends", ""), new STUser[] {
            new STUser(new STId("bob", "local"), "bob", ""), new STUser(new STId("carol", "local"), "carol", "")});
        // carol again, as a user from outside the community
        model.addUsers(new STUser[] {new STUser(new STId("carol", "local"), "carol", "") {
            public boolean isExternalUser() { return true; }
        }});
        ChatController controller = new ChatController(model);
        Frame frame = new Frame();
        frame.add(new AwarenessView(controller));
        frame.setSize(200, 200);
        frame.setVisible(true);
        // Top-level element 1 is the external carol; node() would find the group's carol first, so
        // her own node is checked directly.
        waitFor(() -> online(model, "bob") && online(model, "carol") && ((AwarenessNode)model.getNodes().elementAt(1)).isOnline());

        // the group and the external user: the group's members get a conference, the alert tells
        TreeView tree = (TreeView)find(frame, TreeView.class);
        press(tree, 0, 5, 1, 0, false);
        press(tree, 0, 60, 1, 0, false);
        // Ctrl on this press adds the external user to the selected group instead of replacing it.
        press(tree, 3, 60, 1, InputEvent.CTRL_DOWN_MASK, false);
        popup(tree, 3, controller, "Send File...");
        // The popup shows Send File for this selection, but disabled.
        assertFalse(item(controller, "Send File...").isEnabled());
        choose(controller, "Send Message...");
        waitFor(() -> chat(alice, true) != null);
        assertEquals("Notice", ((Dialog)shown("UbqDialog")).getTitle());
        // an announcement goes to the community's users: bob is chosen
        press(tree, 1, 60, 1, 0, false);
        popup(tree, 1, controller, "Send Announcement...");
        choose(controller, "Send Announcement...");
        waitFor(() -> shown("SendAnnouncementDialog") != null);

        // For bob alone Send File is enabled, which choose asserts before acting.
        popup(tree, 1, controller, "Send File...");
        choose(controller, "Send File...");
        waitFor(() -> shown("SendFileDialog") != null);
    }

    @Test
    void meetingPopup() throws Exception
    {
        BuddyListExample alice = example("alice", "bob");
        example("bob");
        waitFor(() -> online(alice.model, "bob"));
        TreeView tree = (TreeView)find(alice.frame, TreeView.class);
        press(tree, 0, 5, 1, 0, false);
        // Row 1 is bob, under the group pressed open at x 5.
        popup(tree, 1, alice.controller, "Audio Meeting...");
        choose(alice.controller, "Audio Meeting...");
        // An audio meeting with bob opens a conference-mode chat frame.
        waitFor(() -> chat(alice, true) != null);

        // Chosen from the same popup, without opening it again.
        choose(alice.controller, "Available Tools...");
        waitFor(() -> shown("ToolsDialog") != null);
        Container tools = (Container)shown("ToolsDialog");
        TreeNode bob = (TreeNode)((TreeView)find(tools, TreeView.class)).getModel().getNodes().elementAt(0);
        Vector columns = ((McTitleView)find(tools, McTitleView.class)).getRightTitles();
        String cells[] = new String[columns.size()];
        // Reads each column's cell text for bob from CellData's private text field, polling until
        // the fifth column reads Yes. The assertion then expects exactly five columns, only the
        // last of them filled.
        waitFor(() -> {
            for (int i = 0; i < cells.length; i++)
            {
                ColumnAttributes column = (ColumnAttributes)columns.elementAt(i);
                try { cells[i] = (String)field(column.getProvider().getCellData(bob, column), CellData.class, "text"); }
                catch (Exception e) { return false; }
            }
            return cells[4].equals("Yes");
        });
        assertArrayEquals(new String[] {"", "", "", "", "Yes"}, cells);

        // a click on a title sorts by its column though the list has the focus; Tab on the titles
        // goes back to the list, or from the names to the first column, whose Space sorts by it (once
        // bob's invitation, which takes the focus, is shown and closed)
        waitFor(() -> shown("UbqDialog") != null);
        shown("UbqDialog").dispose();
        TreeView list = (TreeView)find(tools, TreeView.class);
        Component title = find(tools, McTitleView.class);
        // The list takes the focus first, so the move of focus to the titles on the click can be
        // seen.
        waitFor(() -> { list.requestFocus(); return list.isFocusOwner(); });
        // The press at x 180 lands in the second column, as the sorter check after the release
        // shows.
        post(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 180, 5, 1, false));
        waitFor(() -> title.isFocusOwner());
        // dragged from there, no handle, it resizes nothing
        int width = ((ColumnAttributes)columns.elementAt(0)).getWidth();
        post(new MouseEvent(title, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, 190, 5, 1, false));
        assertEquals(width, ((ColumnAttributes)columns.elementAt(0)).getWidth());
        post(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 180, 5, 1, false));
        // The release sorts by column 1, whose sorter must now be the one in the list's model.
        assertSame(((ColumnAttributes)columns.elementAt(1)).getSorter(), field(list.getModel(), TreeModel.class, "sorter"));
        long now = System.currentTimeMillis();
        post(new KeyEvent(title, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
        waitFor(() -> list.isFocusOwner());
        waitFor(() -> { title.requestFocus(); return title.isFocusOwner(); });
        post(new KeyEvent(title, KeyEvent.KEY_PRESSED, now + 1, 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
        post(new KeyEvent(title, KeyEvent.KEY_PRESSED, now + 2, 0, KeyEvent.VK_SPACE, KeyEvent.CHAR_UNDEFINED));
        waitFor(() -> {
            try { return field(list.getModel(), TreeModel.class, "sorter") == ((ColumnAttributes)columns.elementAt(0)).getSorter(); }
            catch (Exception e) { return false; }
        });

        // Adding bob gives alice's model a second top-level node.
        choose(alice.controller, "Add to Contact List");
        waitFor(() -> alice.model.getNodes().size() == 2);
        // Edit on a popup opened below the rows, with nobody selected, edits none
        press(tree, 5, 60, 1, 0, true);
        // choose still asserts that Edit is enabled there, and it must not throw.
        choose(alice.controller, "Edit");
    }

    @Test
    void twoExamples() throws Exception
    {
        BuddyListExample alice = example("alice", "bob");
        BuddyListExample bob = example("bob", "alice");
        waitFor(() -> online(alice.model, "bob") && online(bob.model, "alice"));
        // Closing bob's window is expected to end bob's login, which alice's model then shows as
        // offline.
        post(new WindowEvent(bob.frame, WindowEvent.WINDOW_CLOSING));
        waitFor(() -> !online(alice.model, "bob"));
    }
}
