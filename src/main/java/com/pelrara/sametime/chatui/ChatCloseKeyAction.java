package com.pelrara.sametime.chatui;

/**
 * The close key closes the chat.
 */
class ChatCloseKeyAction extends ChatEscapeKeyAction {

    ChatCloseKeyAction(ChatFrame frame, int keyCode) {
        super(frame, keyCode);
    }
}
