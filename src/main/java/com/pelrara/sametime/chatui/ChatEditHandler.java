package com.pelrara.sametime.chatui;

/**
 * Passes the chat panel's edit state to the frame's edit menu.
 */
class ChatEditHandler implements ChatEditListener {

    ChatEditHandler(ChatFrame frame) {
        this.frame = frame;
    }

    public void chatEditChanged(ChatEditEvent event) {
        frame.onChatEdit(event);
    }

    final ChatFrame frame;
}
