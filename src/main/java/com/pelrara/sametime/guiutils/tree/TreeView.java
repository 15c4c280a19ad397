/*
 * Flattens the model into rows on every paint, preferred-size query and mouse press, taking the
 * top nodes in order and, below each expanded node, its children one level deeper. Row i lies at y
 * equal to i times 18, and mouse presses map back to a row the same way. A press inside the expand
 * box toggles the node; any other press updates the selection and may then ask for a popup or
 * report a double click. Listeners always get a copy of the selection, never the live Vector.
 * Inside a McListView each row is painted from originX as left columns, then the name column at
 * the list's name width, then right columns.
 */
package com.pelrara.sametime.guiutils.tree;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Shows the nodes of a TreeModel one a row: a box to expand the nodes with children, the icon and
 * the name; inside a McListView, the cells of its columns on both sides of the name. It tells its
 * ViewListeners of selection changes, double clicks, popup requests, Delete, expand and collapse.
 * It does not listen to its model by itself: the owner adds it with addTreeModelListener.
 */
public class TreeView extends Panel implements TreeModelListener
{
    /**
     * Compared with selectionMode in mousePressed; any value but MULTIPLE_SELECTION behaves as
     * single selection.
     */
    public static final short SINGLE_SELECTION = 0;
    public static final short MULTIPLE_SELECTION = 1;

    /**
     * Height of the column title row of a McListView.
     */
    public static int titleHeight = 20;

    /**
     * x where the first column starts.
     */
    int originX;

    /**
     * The McListView that holds this view, or null.
     */
    McListView listView;

    /**
     * Used both to paint rows and to hit-test presses (row = y / ROW_HEIGHT), so the two stay in
     * step.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int INDENT = 16;
    private static final int BOX_WIDTH = 14;

    /**
     * Internal codes that fire switches on to pick the ViewListener method.
     */
    private static final int DOUBLE_CLICKED = 0;
    private static final int SELECTION_CHANGED = 1;
    private static final int POPUP_REQUESTED = 2;
    private static final int DELETE_PRESSED = 3;
    private static final int EXPANDED = 4;
    private static final int COLLAPSED = 5;

    /**
     * @param selectionMode SINGLE_SELECTION, or MULTIPLE_SELECTION where Ctrl and a click adds or
     * removes a node
     * @param showIcons whether the nodes' icons are drawn
     */
    public TreeView(TreeModel model, short selectionMode, boolean showIcons)
    {
        this.model = model;
        this.selectionMode = selectionMode;
        this.showIcons = showIcons;
        setBackground(SystemColor.window);
        // Enabling these masks makes AWT deliver mouse and key events to processMouseEvent and
        // processKeyEvent even when no listener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    }

    public TreeModel getModel()
    {
        return model;
    }

    public int getMinNameWidth()
    {
        return 40;
    }

    /**
     * Copy-on-write: fire walks the Vector it started with, so a listener added during dispatch
     * does not disturb it. The same listener added twice is told twice.
     */
    public synchronized void addViewListener(ViewListener l)
    {
        Vector newListeners = (Vector)listeners.clone();
        newListeners.addElement(l);
        listeners = newListeners;
    }

    public void treeModelChanged(TreeModel model)
    {
        // The rows are rebuilt from the model inside paint, so a repaint is enough.
        repaint();
    }

    public Dimension getPreferredSize()
    {
        layoutRows();
        // Width is a fixed 150, and height is at least 4 rows (72 pixels) even when the model is
        // empty.
        return new Dimension(150, Math.max(4, rows.size()) * ROW_HEIGHT);
    }

    public void paint(Graphics g)
    {
        layoutRows();
        FontMetrics fm = g.getFontMetrics();
        int width = getSize().width;
        for (int i = 0; i < rows.size(); i++)
        {
            TreeNode node = (TreeNode)rows.elementAt(i);
            int y = i * ROW_HEIGHT;
            Color textColor = SystemColor.windowText;
            if (selection.contains(node))
            {
                g.setColor(SystemColor.textHighlight);
                g.fillRect(0, y, width, ROW_HEIGHT);
                textColor = SystemColor.textHighlightText;
            }
            // In a McListView the left columns take their widths from here, then the name column.
            int x = originX;
            if (listView != null)
                x = paintCells(g, node, listView.titleView.getLeftTitles(), x, y, textColor);
            // Standalone, the name takes the rest of the row width; in a list, the list's name
            // column width.
            int nameWidth = listView == null ? width - x : listView.getNameColumnWidth();

            // the name column: indent, expand box, icon, name
            Graphics name = g.create(x, y, nameWidth, ROW_HEIGHT);
            name.setColor(textColor);
            // Each level indents by 16 pixels; a node at depth 2 starts its box at x 32.
            int nameX = INDENT * ((Integer)depths.elementAt(i)).intValue();
            int middle = ROW_HEIGHT / 2;
            if (node.getChilds().size() > 0)
            {
                // The box is 8 by 8 around the row's middle, with the horizontal stroke as a minus
                // sign; a collapsed node also gets the vertical stroke, which makes a plus.
                name.drawRect(nameX + 2, middle - 4, 8, 8);
                name.drawLine(nameX + 4, middle, nameX + 8, middle);
                if (!expanded.contains(node))
                    name.drawLine(nameX + 6, middle - 2, nameX + 6, middle + 2);
            }
            // Leaves skip the box width too, so names at the same depth line up whether or not
            // they have children.
            nameX += BOX_WIDTH;
            if (showIcons && node.getIcon() != null)
            {
                name.drawImage(node.getIcon(), nameX, 1, this);
                // An icon takes ROW_HEIGHT pixels of width before the name.
                nameX += ROW_HEIGHT;
            }
            name.drawString(node.getName(), nameX, (ROW_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
            name.dispose();

            if (listView != null)
                paintCells(g, node, listView.titleView.getRightTitles(), x + nameWidth, y, textColor);
        }
    }

    /**
     * Returns x past the last column, so the name column starts right after the left columns.
     */
    private int paintCells(Graphics g, TreeNode node, Vector columns, int x, int y, Color color)
    {
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnAttributes column = (ColumnAttributes)columns.elementAt(i);
            // CellData draws in the Graphics' current colour, so the row's text colour is set
            // again before each cell.
            g.setColor(color);
            column.getProvider().getCellData(node, column).drawData(g, this,
                new Rectangle(x, y, column.getWidth(), ROW_HEIGHT));
            x += column.getWidth();
        }
        return x;
    }

    protected void processMouseEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            mousePressed(e);
        // some systems give the popup trigger on release
        else if (e.getID() == MouseEvent.MOUSE_RELEASED && e.isPopupTrigger())
            fire(POPUP_REQUESTED, selection.clone(), e);
        // Passing the event on keeps any registered MouseListeners working.
        super.processMouseEvent(e);
    }

    private void mousePressed(MouseEvent e)
    {
        requestFocus();
        layoutRows();
        // A press below the last row gives no node, which clears the selection.
        int row = e.getY() / ROW_HEIGHT;
        TreeNode node = row < rows.size() ? (TreeNode)rows.elementAt(row) : null;

        // a press on the expand box expands or collapses the node
        if (node != null && node.getChilds().size() > 0)
        {
            // Must match paint's x for the box. For example, originX 0, left columns 30 and 20
            // wide and depth 1 give 66, so the box spans x 66 to 79.
            int boxX = originX + INDENT * ((Integer)depths.elementAt(row)).intValue();
            if (listView != null)
                for (Enumeration en = listView.titleView.getLeftTitles().elements(); en.hasMoreElements();)
                    boxX += ((ColumnAttributes)en.nextElement()).getWidth();
            if (e.getX() >= boxX && e.getX() < boxX + BOX_WIDTH)
            {
                // removeElement returns true only if the node was expanded, so one call both tests
                // and collapses.
                if (expanded.removeElement(node))
                    fire(COLLAPSED, node, null);
                else
                {
                    expanded.addElement(node);
                    fire(EXPANDED, node, null);
                }
                repaint();
                // Returning here keeps a press on the box from changing the selection.
                return;
            }
        }

        // A copy, so the change can be detected after the selection is edited in place.
        Vector old = (Vector)selection.clone();
        if (node == null)
            selection.removeAllElements();
        else if (selectionMode == MULTIPLE_SELECTION && e.isControlDown())
        {
            // Ctrl and a click toggles the node: it is removed if selected, added otherwise.
            if (!selection.removeElement(node))
                selection.addElement(node);
        }
        // a popup over the selection keeps it
        else if (!(e.isPopupTrigger() && selection.contains(node)))
        {
            selection.removeAllElements();
            selection.addElement(node);
        }
        // Vector.equals compares the elements in order, so listeners hear only about real changes.
        if (!selection.equals(old))
        {
            fire(SELECTION_CHANGED, selection.clone(), null);
            repaint();
        }

        // The popup request comes after the selection update, so it carries the selection the
        // press produced.
        if (e.isPopupTrigger())
            fire(POPUP_REQUESTED, selection.clone(), e);
        else if (e.getClickCount() == 2 && node != null)
            fire(DOUBLE_CLICKED, node, null);
    }

    protected void processKeyEvent(KeyEvent e)
    {
        // Reports the selection on Delete, then passes the event on to key listeners.
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DELETE)
            fire(DELETE_PRESSED, selection.clone(), null);
        super.processKeyEvent(e);
    }

    /**
     * The argument is a TreeNode for double click, expand and collapse, and a Vector copy of the
     * selection otherwise.
     */
    private void fire(int event, Object argument, MouseEvent mouseEvent)
    {
        for (Enumeration en = listeners.elements(); en.hasMoreElements();)
        {
            ViewListener l = (ViewListener)en.nextElement();
            switch (event)
            {
            case DOUBLE_CLICKED:
                l.nodeDoubleClicked((TreeNode)argument);
                break;
            case SELECTION_CHANGED:
                l.selectionChanged((Vector)argument);
                break;
            case POPUP_REQUESTED:
                l.popupMenuRequest(mouseEvent, (Vector)argument);
                break;
            case DELETE_PRESSED:
                l.deletePressed((Vector)argument);
                break;
            case EXPANDED:
                l.nodeExpanded((TreeNode)argument);
                break;
            case COLLAPSED:
                l.nodeCollapsed((TreeNode)argument);
                break;
            }
        }
    }

    // the rows shown: the top nodes and, under each expanded node, its children
    private void layoutRows()
    {
        // rows and depths are parallel: depths holds the nesting level of the node at the same
        // index in rows.
        rows = new Vector();
        depths = new Vector();
        addRows(model.getNodes(), 0);
    }

    private void addRows(Vector nodes, int depth)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            TreeNode node = (TreeNode)nodes.elementAt(i);
            rows.addElement(node);
            depths.addElement(Integer.valueOf(depth));
            // Children of collapsed nodes are skipped, so they get no row and cannot be hit.
            if (expanded.contains(node))
                addRows(node.getChilds(), depth + 1);
        }
    }

    private TreeModel model;
    private short selectionMode;
    private boolean showIcons;
    private Vector listeners = new Vector();
    private Vector selection = new Vector();
    /**
     * Nodes are matched with equals through Vector.contains; an expanded node no longer in the
     * model simply yields no row.
     */
    private Vector expanded = new Vector();
    /**
     * Null until the first layoutRows; paint, getPreferredSize and mousePressed each rebuild it
     * before reading it.
     */
    private Vector rows;
    private Vector depths;
}
