/*
 * Adapts tree view callbacks to the controller by calling the matching protected method for each,
 * passing nodes and mouse events on unchanged. The controller creates one in initListeners and
 * hands it out through getViewListener. A popup request carries the mouse event and the nodes
 * together, so the menu is enabled for exactly those nodes. A selection change updates
 * selectedNodes and notifies the model.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.ViewListener;

import java.awt.event.MouseEvent;
import java.util.Vector;

// ---------------------------------------------------------------------------

class TreeViewListener implements ViewListener {
    final AwarenessViewController controller;

    // ---------------------------------------------------------------------------

    public void nodeDoubleClicked(TreeNode node) {
        controller.nodeDoubleClicked(node);
    }

    // ---------------------------------------------------------------------------

    public void deletePressed(Vector nodes) {
        controller.deletePressed(nodes);
    }

    // ---------------------------------------------------------------------------

    public void popupMenuRequest(MouseEvent mouseEvent, Vector nodes) {
        controller.showPopupMenu(mouseEvent, nodes);
    }

    // ---------------------------------------------------------------------------

    public void nodeExpanded(TreeNode node) {
        controller.handleNodeExpanded(node);
    }

    // ---------------------------------------------------------------------------

    public void selectionChanged(Vector nodes) {
        controller.setSelectedNodes(nodes);
    }

    // ---------------------------------------------------------------------------

    public void nodeCollapsed(TreeNode node) {
        controller.handleNodeCollapsed(node);
    }

    // ---------------------------------------------------------------------------

    TreeViewListener(AwarenessViewController awarenessViewController) {
        super();
        controller = awarenessViewController;
    }
}
