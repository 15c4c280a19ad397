/*
 * The controller's constructor registers this on its popup menu. Each menu action goes unchanged
 * to the controller's actionPerformed, which checks that the source is the popup and then
 * dispatches by action command.
 */
package com.pelrara.sametime.awarenessui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ---------------------------------------------------------------------------

class PopupActionListener implements ActionListener {
    final AwarenessViewController controller;

    // ---------------------------------------------------------------------------

    public void actionPerformed(ActionEvent actionEvent) {
        controller.actionPerformed(actionEvent);
    }

    // ---------------------------------------------------------------------------

    PopupActionListener(AwarenessViewController awarenessViewController) {
        super();
        controller = awarenessViewController;
    }
}
