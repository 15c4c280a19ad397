/*
 * Binds one key to the status dialog's default action. The key code goes to KeyAction, and
 * executeKeyMethod forwards to performDefaultAction on the dialog given at construction.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * Key action that triggers the default action of the
 * FileTransferStatusDialog.
 */
class StatusDialogKeyAction extends KeyAction {


    /**
      * Constructor
      * @param keyCode an key code (char)
      */
    StatusDialogKeyAction(FileTransferStatusDialog dlg, int keyCode) {
        super(keyCode);
        // The reference is final, so each action serves exactly one status dialog.
        this.dialog = dlg;
    }


    /**
     *
     * A generic action call when user presses a key.
     */
    public void executeKeyMethod() {
        dialog.performDefaultAction();
    }

    /** instance of the specific dialog this particular keyaction
      * is apart of
      * @see FileTransferStatusDialog
      */
    final FileTransferStatusDialog dialog;


};  // end of StatusDialogKeyAction class
