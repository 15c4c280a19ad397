/*
 * Escape in the receive window declines the file, as the decline button does.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class ReceiveEscapeKeyAction extends KeyAction {

    ReceiveEscapeKeyAction(ReceiveFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.decline();
    }

    final ReceiveFileDialog dialog;
}
