/*
 * Closing the send dialog's window closes it without sending.
 */
package com.pelrara.sametime.announcementui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter
{
    public void windowClosing(WindowEvent event)
    {
        dialog.dispose();
    }

    DialogCloseListener(SendAnnouncementDialog dlg)
    {
        dialog = dlg;
    }

    final SendAnnouncementDialog dialog;
}
