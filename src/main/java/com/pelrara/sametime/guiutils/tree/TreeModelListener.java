package com.pelrara.sametime.guiutils.tree;

/**
 * Told when the nodes of a TreeModel or their order change.
 */
public interface TreeModelListener
{
    void treeModelChanged(TreeModel model);
}
