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
    public void windowClosing(WindowEvent event)
    {
        dialog.cancel();
    }

    StatusDialogWindowListener(FileTransferStatusDialog dlg)
    {
        dialog = dlg;
    }

    final FileTransferStatusDialog dialog;
}
