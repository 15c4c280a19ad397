package com.pelrara.sametime.chatui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * The send key does what the send button does, while the button is enabled.
 */
class ChatSendKeyAction extends KeyAction {

    ChatSendKeyAction(ChatFrame frame, int keyCode) {
        super(keyCode);
        this.frame = frame;
    }

    public void executeKeyMethod() {
        if (frame.sendButton != null && frame.sendButton.isEnabled()) {
            frame.chatPanel.sendAllText();
            frame.chatPanel.requestFocus();
        }
    }

    final ChatFrame frame;
}
