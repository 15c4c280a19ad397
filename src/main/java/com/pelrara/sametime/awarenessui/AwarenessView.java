/*
 * Shows an AwarenessModel as a tree and hands what the user does in it to the controller: tree
 * events through its view listener, keys through its key listener. The tree is the Panel the
 * controller's popup opens on.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.event.FocusEvent;

// ---------------------------------------------------------------------------

public class AwarenessView extends Panel {
    private AwarenessViewController controller;

    // ---------------------------------------------------------------------------

    public AwarenessView(AwarenessViewController controller) {
        super(new BorderLayout());
        this.controller = controller;
        TreeView treeView = new TreeView(controller.model, TreeView.MULTIPLE_SELECTION, false);
        controller.model.addTreeModelListener(treeView);
        treeView.addViewListener(controller.getViewListener());
        treeView.addKeyListener(controller.getKeyListener());
        treeView.addFocusListener(new ViewFocusListener(this));
        add(treeView, BorderLayout.CENTER);
    }

    // ---------------------------------------------------------------------------

    void handleFocusGained(FocusEvent e) {
        controller.enableMenu();
    }

    // ---------------------------------------------------------------------------

    void handleFocusLost(FocusEvent e) {
        // The menu stays enabled: a popup on a list without focus comes before its focus event.
    }
}
