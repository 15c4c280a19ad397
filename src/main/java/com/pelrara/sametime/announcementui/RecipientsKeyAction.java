/*
 * The recipients mnemonic moves the focus to the recipient list.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class RecipientsKeyAction extends KeyAction
{
    RecipientsKeyAction(SendAnnouncementDialog dlg, int keyCode)
    {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod()
    {
        dialog.recipientTree.requestFocus();
    }

    final SendAnnouncementDialog dialog;
}
