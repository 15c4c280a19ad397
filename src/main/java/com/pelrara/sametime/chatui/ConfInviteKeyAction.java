/*
 * A key action that, when its key is pressed, asks the chat frame it was given to show its invite
 * dialog.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * The invite key opens the invite dialog.
 */
class ConfInviteKeyAction extends KeyAction {

    ConfInviteKeyAction(ChatFrame frame, int keyCode) {
        super(keyCode);
        this.frame = frame;
    }

    public void executeKeyMethod() {
        frame.showInviteDialog();
    }

    final ChatFrame frame;
}
