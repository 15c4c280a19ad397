/*
 * The Close button of the ToolsDialog.
 */
package com.pelrara.sametime.awarenessui.av;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ---------------------------------------------------------------------------

class CloseButtonListener implements ActionListener {
    /**
     * The dialog this button closes.
     */
    final ToolsDialog dialog;

    // ---------------------------------------------------------------------------

    CloseButtonListener(ToolsDialog toolsDialog) {
        dialog = toolsDialog;
    }

    // ---------------------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
        // Passes the button's event on; the key and window listeners pass null instead, so
        // closeDialog has to work with a null event.
        dialog.closeDialog(e);
    }
}
