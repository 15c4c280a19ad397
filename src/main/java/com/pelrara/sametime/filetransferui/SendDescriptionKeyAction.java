/*
 * The description mnemonic puts the cursor in the description.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendDescriptionKeyAction extends KeyAction {

    SendDescriptionKeyAction(SendFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod() {
        dialog.descriptionArea.requestFocus();
    }

    final SendFileDialog dialog;
}
