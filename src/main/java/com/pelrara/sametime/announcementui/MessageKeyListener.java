/*
 * Updates the Send state after each key in the message as well.
 */
package com.pelrara.sametime.announcementui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MessageKeyListener extends KeyAdapter
{
    public void keyReleased(KeyEvent event)
    {
        dialog.sendButton.setEnabled(dialog.messageArea.getText().trim().length() > 0);
    }

    MessageKeyListener(SendAnnouncementDialog dlg)
    {
        dialog = dlg;
    }

    final SendAnnouncementDialog dialog;
}
