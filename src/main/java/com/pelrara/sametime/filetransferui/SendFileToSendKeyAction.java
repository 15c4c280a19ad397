/*
 * The file-to-send mnemonic puts the cursor in the path of the file.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendFileToSendKeyAction extends KeyAction {

    SendFileToSendKeyAction(SendFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.filePathField.requestFocus();
    }

    final SendFileDialog dialog;
}
