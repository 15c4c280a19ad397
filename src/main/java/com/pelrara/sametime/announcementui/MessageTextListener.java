/*
 * Send is enabled only while the message has text.
 */
package com.pelrara.sametime.announcementui;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class MessageTextListener implements TextListener
{
    /**
     * Because the text is trimmed, a message of only spaces or line breaks keeps Send disabled;
     * any other character enables it, and clearing the text disables it again.
     */
    public void textValueChanged(TextEvent event)
    {
        dialog.sendButton.setEnabled(dialog.messageArea.getText().trim().length() > 0);
    }

    MessageTextListener(SendAnnouncementDialog dlg)
    {
        dialog = dlg;
    }

    final SendAnnouncementDialog dialog;
}
