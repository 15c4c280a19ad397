package com.pelrara.sametime.guiutils.tree;

import java.awt.Image;
import java.util.Vector;

/**
 * A node of a TreeModel: the object it stands for, the name and icon shown, and its children.
 */
public class TreeNode
{
    public TreeNode(Object key, String name, Image icon)
    {
        this.key = key;
        this.name = name;
        this.icon = icon;
    }

    public Object getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public Image getIcon()
    {
        return icon;
    }

    /**
     * The children, empty for a leaf; a node with children can be expanded.
     */
    public Vector getChilds()
    {
        return childs;
    }

    private Object key;
    private String name;
    private Image icon;
    private Vector childs = new Vector();
}
