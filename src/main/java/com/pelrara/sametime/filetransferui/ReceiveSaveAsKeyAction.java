/*
 * The save-as mnemonic puts the cursor in the path to save to.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class ReceiveSaveAsKeyAction extends KeyAction {

    ReceiveSaveAsKeyAction(ReceiveFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.saveAsField.requestFocus();
    }

    final ReceiveFileDialog dialog;
}
