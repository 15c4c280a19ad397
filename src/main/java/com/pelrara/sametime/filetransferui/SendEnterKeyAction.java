/*
 * Makes Enter in the send dialog act like the send button by calling sendFile, which checks the
 * path and keeps the dialog open on any error.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendEnterKeyAction extends KeyAction {   // start of SendEnterKeyAction class


    /**
      * Constructor
      * @param  keyCode an key code (char)
      */
    SendEnterKeyAction(SendFileDialog dlg, int keyCode) {
        super(keyCode);
        this.dialog = dlg;
    }


    /**
     * A generic action call when user presses a key.
     */
    public void executeKeyMethod() {
        dialog.sendFile();
    }


    /** instance of the specific dialog this particular keyaction
     * is apart of
     */
    final SendFileDialog dialog;
};  // end of SendEnterKeyAction class
