package com.pelrara.sametime.guiutils.tree;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Told what the user does in a TreeView. The Vectors hold the selected nodes; a popup request's
 * mouse event comes from the TreeView.
 */
public interface ViewListener
{
    void nodeDoubleClicked(TreeNode node);

    void deletePressed(Vector nodes);

    void popupMenuRequest(MouseEvent mouseEvent, Vector nodes);

    void nodeExpanded(TreeNode node);

    void selectionChanged(Vector nodes);

    void nodeCollapsed(TreeNode node);
}
