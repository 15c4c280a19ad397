package com.pelrara.sametime.chatui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * The type key puts the focus on the send field.
 */
class ConfTypeKeyAction extends KeyAction {

    ConfTypeKeyAction(ChatFrame frame, int keyCode) {
        super(keyCode);
        this.frame = frame;
    }

    public void executeKeyMethod() {
        frame.requestFocus();
    }

    final ChatFrame frame;
}
