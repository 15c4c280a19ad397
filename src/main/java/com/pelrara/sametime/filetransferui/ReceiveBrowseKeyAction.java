/*
 * The browse mnemonic opens the chooser for where to save the file.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class ReceiveBrowseKeyAction extends KeyAction {

    ReceiveBrowseKeyAction(ReceiveFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.browseSaveLocation();
    }

    final ReceiveFileDialog dialog;
}
