/*
 * The browse mnemonic opens the chooser for the file to send.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendBrowseKeyAction extends KeyAction {

    SendBrowseKeyAction(SendFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.browseFile();
    }

    final SendFileDialog dialog;
}
