/*
 * Binds one key to cancel on the status dialog it was built for; pressing it has the same effect
 * as closing that window through StatusDialogWindowListener.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class StatusDialogCancelKeyAction extends KeyAction {


    /**
      * Constructor
      * @param keyCode an key code (char)
      */
    StatusDialogCancelKeyAction(FileTransferStatusDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }


    /**
     *
     * A generic action call when user presses a key.
     */
    public void executeKeyMethod() {
        dialog.cancel();
    }

    /** instance of the specific dialog this particular keyaction
      * is apart of
      * @see FileTransferStatusDialog
      */
    final FileTransferStatusDialog dialog;
};  // end of StatusDialogCancelKeyAction class
