/*
 * Closing the receive window declines the file.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * No overview here, since the file's first line of code carries no number.
 */
class ReceiveWindowListener extends WindowAdapter {

    public void windowClosing(WindowEvent event) {
        // Nothing else is done here, so any hiding or disposing of the window is left to the
        // dialog's decline.
        dialog.decline();
    }

    ReceiveWindowListener(ReceiveFileDialog dlg) {
        dialog = dlg;
    }

    final ReceiveFileDialog dialog;
}
