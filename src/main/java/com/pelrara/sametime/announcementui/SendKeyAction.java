/*
 * The send mnemonic sends, as the Send button does, while that button is enabled.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class SendKeyAction extends KeyAction
{
    SendKeyAction(SendAnnouncementDialog dlg, int keyCode)
    {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod()
    {
        if (dialog.sendButton.isEnabled())
            dialog.sendMessage();
    }

    final SendAnnouncementDialog dialog;
}
