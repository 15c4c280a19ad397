/*
 * Routes clicks on the send dialog's buttons by label: Send sends, Cancel closes the dialog.
 */
package com.pelrara.sametime.announcementui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener
{
    public void actionPerformed(ActionEvent event)
    {
        String label = event.getActionCommand();
        if (label.equals(dialog.bundle.getString("SEND_DLG_BTN_SEND")))
            dialog.sendMessage();
        else if (label.equals(dialog.bundle.getString("SEND_DLG_BTN_CANCEL")))
            dialog.dispose();
    }

    ButtonActionListener(SendAnnouncementDialog dlg)
    {
        dialog = dlg;
    }

    final SendAnnouncementDialog dialog;
}
