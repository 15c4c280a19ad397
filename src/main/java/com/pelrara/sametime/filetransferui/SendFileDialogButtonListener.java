/*
 * Routes clicks on the send dialog's buttons by label: browse opens the chooser, send runs
 * sendFile and cancel disposes the dialog. Labels are compared with == against fresh bundle
 * lookups, so a match needs the bundle to return the same String object used as the button label.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendFileDialogButtonListener
        implements ActionListener
{
    public void actionPerformed(ActionEvent event)
    {
        String label = ((Button)event.getSource()).getLabel();
        if(label == dialog.bundle.getString("SEND_DLG_BTN_BROWSE"))
        {
            dialog.browseFile();
            return;
        }
        if(label == dialog.bundle.getString("SEND_DLG_BTN_SEND"))
        {
            dialog.sendFile();
            return;
        }
        if(label == dialog.bundle.getString("SEND_DLG_BTN_CANCEL"))
            dialog.dispose();
    }

    SendFileDialogButtonListener(SendFileDialog dlg)
    {
        dialog = dlg;
    }

    final SendFileDialog dialog;
}
