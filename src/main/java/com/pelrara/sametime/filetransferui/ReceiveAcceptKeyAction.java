/*
 * The accept mnemonic accepts the file.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * Holds the dialog it was built with and calls accept on it when the key handler runs this action,
 * as the Enter key action and the accept button also do.
 */
class ReceiveAcceptKeyAction extends KeyAction {

    ReceiveAcceptKeyAction(ReceiveFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.accept();
    }

    final ReceiveFileDialog dialog;
}
