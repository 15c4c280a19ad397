/*
 * Escape closes the send dialog without sending.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class EscapeKeyAction extends KeyAction
{
    EscapeKeyAction(SendAnnouncementDialog dlg, int keyCode)
    {
        super(keyCode);
        this.dialog = dlg;
    }

    /**
     * Only disposes the dialog and never calls sendMessage, so any typed text is discarded.
     */
    public void executeKeyMethod()
    {
        dialog.dispose();
    }

    final SendAnnouncementDialog dialog;
}
