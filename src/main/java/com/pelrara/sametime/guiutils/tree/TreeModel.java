package com.pelrara.sametime.guiutils.tree;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The top nodes of a tree, kept in the Sorter's order (each level) while sorting is on; the
 * listeners are told of each change.
 */
public class TreeModel
{
    public synchronized void addTreeModelListener(TreeModelListener l)
    {
        // a view may be added by its list and again by its owner
        if (listeners.contains(l))
            return;
        Vector newListeners = (Vector)listeners.clone();
        newListeners.addElement(l);
        listeners = newListeners;
    }

    public Vector getNodes()
    {
        return nodes;
    }

    public void insertNodes(Vector newNodes)
    {
        for (int i = 0; i < newNodes.size(); i++)
            nodes.addElement(newNodes.elementAt(i));
        if (sorting)
            sort(nodes);
        fireModelChanged();
    }

    /**
     * Turns sorting on inserts on or off; turning it on sorts at once.
     */
    public void sortOnOff(boolean on)
    {
        sorting = on;
        if (on)
        {
            sort(nodes);
            fireModelChanged();
        }
    }

    /**
     * Sorts the nodes with the new sorter at once.
     */
    public void setSorter(Sorter sorter)
    {
        this.sorter = sorter;
        sort(nodes);
        fireModelChanged();
    }

    private void sort(Vector level)
    {
        level.sort(sorter);
        for (int i = 0; i < level.size(); i++)
            sort(((TreeNode)level.elementAt(i)).getChilds());
    }

    private void fireModelChanged()
    {
        for (Enumeration e = listeners.elements(); e.hasMoreElements();)
            ((TreeModelListener)e.nextElement()).treeModelChanged(this);
    }

    private Vector nodes = new Vector();
    private Vector listeners = new Vector();
    private Sorter sorter = new DefaultSorter();
    private boolean sorting;
}
