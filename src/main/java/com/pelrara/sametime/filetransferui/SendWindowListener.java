/*
 * Closing the send dialog closes it without sending, as the cancel button does.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SendWindowListener extends WindowAdapter {

    public void windowClosing(WindowEvent event) {
        dialog.dispose();
    }

    SendWindowListener(SendFileDialog dlg) {
        dialog = dlg;
    }

    final SendFileDialog dialog;
}
