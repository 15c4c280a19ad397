/*
 * Exercises the AWT widget helpers on a Frame that each test fills and then disposes: the button
 * dialog, the key handler, the tree view and the multi-column list. Widgets are driven by
 * dispatching synthetic action, window, key and mouse events. Listener calls are captured in
 * vectors whose toString output the assertions compare. find searches a container tree
 * depth-first, and names flattens a vector of tree nodes into their names.
 */
package com.pelrara.sametime.guiutils;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ImagePanel;
import com.pelrara.sametime.guiutils.misc.TextPanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.*;

import java.awt.*;
import java.awt.event.*;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WidgetsTest
{
    /**
     * JUnit creates a test instance per method, so each test gets its own Frame.
     */
    Frame frame = new Frame();

    @AfterEach
    void dispose()
    {
        frame.dispose();
    }

    /**
     * A depth-first search for the first component of type. A non-null label is read through a
     * Button cast, so a label may only be given with Button types.
     */
    static Component find(Container container, Class type, String label)
    {
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c) && (label == null || label.equals(((Button)c).getLabel())))
                return c;
            Component inner = c instanceof Container ? find((Container)c, type, label) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    @Test
    void ubqDialogTellsWhichButtonClosedIt() throws Exception
    {
        // Two message lines and two buttons; the index reported on close follows this button
        // order, so No is 1.
        UbqDialog dialog = new UbqDialog(frame, "Title", new String[] {"one", "two"}, new String[] {"Yes", "No"});
        dialog.setImage(ImageResources.getInstance().getImage("images/alert.gif"));
        Vector closed = new Vector();
        // The listener records the button value that each close reports.
        dialog.addListener((d, button, checkBox) -> closed.addElement(button));
        dialog.setVisible(true);
        // The image panel takes the alert image's width of 16 pixels.
        assertEquals(16, find(dialog, ImagePanel.class, null).getWidth());
        Component text = find(dialog, TextPanel.class, null);
        // The text panel must be tall enough for both message lines.
        assertTrue(text.getHeight() >= 2 * text.getFontMetrics(text.getFont()).getHeight());

        Button no = (Button)find(dialog, Button.class, "No");
        // on the event thread, after the window's opening
        EventQueue.invokeAndWait(() -> no.dispatchEvent(new ActionEvent(no, ActionEvent.ACTION_PERFORMED, "No")));
        // Pressing No hides the dialog.
        assertFalse(dialog.isVisible());
        dialog.setVisible(true);
        // Closing the window without a button reports -1, so the record becomes [1, -1].
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        assertEquals("[1, -1]", closed.toString());
    }

    static KeyAction action(int keyCode, Vector ran)
    {
        // The action records its key code each time it runs.
        return new KeyAction(keyCode)
        {
            public void executeKeyMethod()
            {
                ran.addElement(getKeyCode());
            }
        };
    }

    @Test
    void keyHandlerRunsTheActionOfTheKeyPressed()
    {
        TextField field = new TextField();
        Panel panel = new Panel();
        panel.add(field);
        frame.add(panel);
        Vector ran = new Vector();
        Vector actions = new Vector();
        // The code is parsed from a string padded with spaces; the assertion expects it to equal
        // VK_S, which is 83.
        actions.addElement(action(KeyAction.getKeyCodeByString(" s "), ran));
        actions.addElement(action(KeyEvent.VK_ESCAPE, ran));
        KeyHandler handler = new KeyHandler(actions);
        // The handler is added to the frame and its descendants, so presses on the field reach it.
        AccessibilityHelpers.addKeyListenerToSubComponents(frame, handler);
        frame.pack();
        frame.setVisible(true);

        // Each row is {key code, modifiers}: plain S, Alt+S, then plain Escape.
        int[][] presses = {{KeyEvent.VK_S, 0}, {KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK}, {KeyEvent.VK_ESCAPE, 0}};
        // Only Alt+S and Escape should run actions, adding 83 and 27.
        for (int[] press : presses)
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, press[1], press[0], KeyEvent.CHAR_UNDEFINED));
        // a mnemonic needs Alt
        assertEquals("[83, 27]", ran.toString());
        // After removal a further Escape must run nothing, so the count stays 2.
        AccessibilityHelpers.removeKeyListenerFromSubComponents(frame, handler);
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertEquals(2, ran.size());
    }

    static String names(Object nodes)
    {
        // Names are joined by spaces and the trailing space is trimmed. Every element must be a
        // TreeNode.
        String s = "";
        for (Object node : (Vector)nodes)
            s += ((TreeNode)node).getName() + " ";
        return s.trim();
    }

    static void press(Component c, int x, int row, int modifiers, int clicks, boolean popup)
    {
        // Rows are taken as 18 pixels high and y is the middle of the row, so row 2 gives y 45.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, row * 18 + 9, clicks, popup));
    }

    @Test
    void treeViewShowsTheModelAndTellsItsListener()
    {
        TreeModel model = new TreeModel();
        // With sorting on, nodes and group children come back ordered without regard to case, as
        // Alice, carol, Friends shows.
        model.sortOnOff(true);
        TreeView view = new TreeView(model, TreeView.MULTIPLE_SELECTION, true);
        // The view listens to the model, so inserted nodes reach it.
        model.addTreeModelListener(view);
        TreeNode group = new TreeNode("g", "Friends", null);
        group.getChilds().addElement(new TreeNode("z", "Zoe", null));
        group.getChilds().addElement(new TreeNode("b", "Bob", null));
        Vector nodes = new Vector();
        nodes.addElement(new TreeNode("c", "carol", null));
        nodes.addElement(group);
        nodes.addElement(new TreeNode("a", "Alice", null));
        model.insertNodes(nodes);
        assertEquals("Alice carol Friends", names(model.getNodes()));
        assertEquals("Bob Zoe", names(group.getChilds()));

        Vector events = new Vector();
        // A dynamic proxy implements every ViewListener method with one handler. It records the
        // method name, the names from the last argument, and the source class when the first
        // argument is a MouseEvent. It returns null, which suits only methods without primitive
        // results.
        view.addViewListener((ViewListener)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ViewListener.class}, (proxy, method, args) -> {
                Object last = args[args.length - 1];
                events.addElement(method.getName() + " " + (last instanceof Vector ? names(last) : ((TreeNode)last).getName())
                    + (args[0] instanceof MouseEvent ? " from " + ((MouseEvent)args[0]).getSource().getClass().getSimpleName() : ""));
                return null;
            }));
        frame.add(view);
        frame.setSize(300, 200);
        frame.setVisible(true);

        // The rows start as 0 Alice, 1 carol, 2 Friends. A press at x 60 lands on a name and one
        // at x 5 on the expand control.
        press(view, 60, 0, 0, 1, false);
        press(view, 60, 1, InputEvent.CTRL_DOWN_MASK, 1, false);
        // Expanding Friends puts Bob in row 3 and Zoe in row 4.
        press(view, 5, 2, 0, 1, false);
        // A single press carrying a click count of 2 both selects Zoe and reports a double click.
        press(view, 60, 4, 0, 2, false);
        // The popup flag requests a menu for Zoe, with the view as the event source.
        press(view, 60, 4, 0, 1, true);
        // Delete reports the current selection.
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        // A second press on the expand control collapses the group.
        press(view, 5, 2, 0, 1, false);
        assertEquals("[selectionChanged Alice, selectionChanged Alice carol, nodeExpanded Friends, selectionChanged Zoe,"
            + " nodeDoubleClicked Zoe, popupMenuRequest Zoe from TreeView, deletePressed Zoe, nodeCollapsed Friends]",
            events.toString());
    }

    @Test
    void mcListViewTitleSortsAndResizesTheColumns()
    {
        TreeModel model = new TreeModel();
        TreeView view = new TreeView(model, TreeView.SINGLE_SELECTION, false);
        model.addTreeModelListener(view);
        // The column shows the length of each name.
        ColumnProvider lengths = new ColumnProvider()
        {
            public CellData getColumnHeader(ColumnAttributes column)
            {
                return new CellData("Length");
            }

            public CellData getCellData(TreeNode node, ColumnAttributes column)
            {
                return new CellData("" + node.getName().length());
            }
        };
        // Width 60 with a comparator on name length, so sorting by this column gives a, bb, ccc.
        ColumnAttributes column = new ColumnAttributes(lengths, 60,
            (first, second) -> first.getName().length() - second.getName().length(), "Length of the name");
        Vector right = new Vector();
        right.addElement(column);
        // No columns on the left and the length column on the right.
        McListView list = new McListView(view, new Vector(), right);
        Vector nodes = new Vector();
        for (String name : new String[] {"ccc", "a", "bb"})
            nodes.addElement(new TreeNode(name, name, null));
        model.insertNodes(nodes);
        frame.add(list);
        frame.pack();
        frame.setVisible(true);

        // Component 0 is taken as the title bar.
        Component title = list.getComponent(0);
        // The border starts at x 150, so x 180 falls inside the 60-wide length column, and
        // clicking there sorts the model by length.
        title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, 0, 180, 5, 1, false));
        title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, 180, 5, 1, false));
        assertEquals("a bb ccc", names(model.getNodes()));

        // drag the border between the names and the column
        title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, 0, 150, 5, 1, false));
        // Moving the border 20 pixels left narrows the names to 130 and widens the column from 60
        // to 80.
        title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_DRAGGED, 0, 0, 130, 5, 1, false));
        title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, 130, 5, 1, false));
        assertEquals(130, list.getNameColumnWidth());
        assertEquals(80, column.getWidth());
    }
}
