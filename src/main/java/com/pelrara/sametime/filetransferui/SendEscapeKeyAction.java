/*
 * Escape in the send dialog closes it without sending, as the cancel button does.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendEscapeKeyAction extends KeyAction {

    SendEscapeKeyAction(SendFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.dispose();
    }

    final SendFileDialog dialog;
}
