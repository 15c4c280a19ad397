/*
 * The decline mnemonic declines the file.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * Holds the dialog it was built with and calls decline on it when the key handler runs this
 * action, as the Escape key action and the decline button also do.
 */
class ReceiveDeclineKeyAction extends KeyAction {

    ReceiveDeclineKeyAction(ReceiveFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.decline();
    }

    final ReceiveFileDialog dialog;
}
