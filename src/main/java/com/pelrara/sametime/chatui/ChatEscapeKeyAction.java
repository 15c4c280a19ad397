/*
 * Binds a key code to closing the chat: when the KeyAction fires, it asks the frame to close.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.guiutils.accessibility.KeyAction;

/**
 * Escape closes the chat.
 */
class ChatEscapeKeyAction extends KeyAction {

    ChatEscapeKeyAction(ChatFrame frame, int keyCode) {
        super(keyCode);
        this.frame = frame;
    }

    public void executeKeyMethod() {
        frame.closeChat();
    }

    final ChatFrame frame;
}
