/*
 * Closing the ToolsDialog's window closes the dialog.
 */
package com.pelrara.sametime.awarenessui.av;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ---------------------------------------------------------------------------

class DialogWindowListener extends WindowAdapter {
    /**
     * The dialog this window listener closes.
     */
    final ToolsDialog dialog;

    // ---------------------------------------------------------------------------

    DialogWindowListener(ToolsDialog toolsDialog) {
        // Keeps the dialog for windowClosing; the listener has no other state.
        dialog = toolsDialog;
    }

    // ---------------------------------------------------------------------------

    public void windowClosing(WindowEvent e) {
        // Closing from the window frame goes through the same closeDialog as the button and the
        // keys, with null for the event.
        dialog.closeDialog(null);
    }
}
