/*
 * The send mnemonic sends the file, as the send button does.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendSendKeyAction extends KeyAction {

    SendSendKeyAction(SendFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.sendFile();
    }

    final SendFileDialog dialog;
}
