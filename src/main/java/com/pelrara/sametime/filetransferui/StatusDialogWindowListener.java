/*
 * Treats closing the status dialog window as a cancel, so the title-bar close does the same as the
 * cancel key.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatusDialogWindowListener
    extends WindowAdapter
{
    public void windowClosing(WindowEvent windowevent)
    {
        dialog.cancel();
    }

    StatusDialogWindowListener(FileTransferStatusDialog filetransferstatusdialog)
    {
        dialog = filetransferstatusdialog;
    }

    final FileTransferStatusDialog dialog;
}
