package com.pelrara.sametime.guiutils.tree;

/**
 * Orders nodes by name, ignoring case.
 */
public class DefaultSorter implements Sorter
{
    public int compare(TreeNode first, TreeNode second)
    {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
