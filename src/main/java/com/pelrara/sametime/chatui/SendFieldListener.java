package com.pelrara.sametime.chatui;

import java.awt.TextComponent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * In send mode, the send button is enabled while the send field holds text.
 */
class SendFieldListener implements TextListener {

    SendFieldListener(ChatFrame frame) {
        this.frame = frame;
    }

    public void textValueChanged(TextEvent event) {
        if (frame.chatMode == 1 && frame.sendButton != null)
            frame.sendButton.setEnabled(((TextComponent)event.getSource()).getText().length() > 0);
    }

    final ChatFrame frame;
}
