/*
 * The allow-respond mnemonic turns the allow-respond checkbox on or off.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

class AllowRespondKeyAction extends KeyAction
{
    AllowRespondKeyAction(SendAnnouncementDialog dlg, int keyCode)
    {
        super(keyCode);
        this.dialog = dlg;
    }

    public void executeKeyMethod()
    {
        dialog.allowRespondCheckbox.setState(!dialog.allowRespondCheckbox.getState());
    }

    final SendAnnouncementDialog dialog;
}
