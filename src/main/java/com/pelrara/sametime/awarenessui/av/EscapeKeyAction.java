/*
 * Closes the ToolsDialog when its key is pressed.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

// ---------------------------------------------------------------------------

class EscapeKeyAction extends KeyAction {
    /**
     * The dialog this key closes.
     */
    final ToolsDialog dialog;

    // ---------------------------------------------------------------------------

    EscapeKeyAction(ToolsDialog toolsDialog, int keyCode) {
        // The key code goes to KeyAction; this class only gives the action that runs for it.
        super(keyCode);
        dialog = toolsDialog;
    }

    // ---------------------------------------------------------------------------

    public void executeKeyMethod() {
        // Does just what the Enter and Close key actions do: closes with null for the event, with
        // no other step.
        dialog.closeDialog(null);
    }
}
