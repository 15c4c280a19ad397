package com.pelrara.sametime.chatui;

/**
 * Passes the events of every chat to the frame.
 */
class ChatModelHandler implements ChatModelListener {

    ChatModelHandler(ChatFrame frame) {
        this.frame = frame;
    }

    public void chatMessage(ChatMessage message) {
        frame.onChatMessage(message);
    }

    public void chatEnabled(boolean enabled) {
        frame.setSendEnabled(enabled);
        frame.setEncryptedIcon(frame.getChatModel().isEncrypted());
    }

    public void chatClosed() {
        frame.setVisible(false);
    }

    final ChatFrame frame;
}
