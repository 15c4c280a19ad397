/*
 * Enter in the receive window accepts the file, as the accept button does.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class ReceiveEnterKeyAction extends KeyAction {

    ReceiveEnterKeyAction(ReceiveFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.accept();
    }

    final ReceiveFileDialog dialog;
}
