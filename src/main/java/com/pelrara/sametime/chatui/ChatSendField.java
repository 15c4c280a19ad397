package com.pelrara.sametime.chatui;

import java.awt.TextField;

/**
 * The field the user types a line into.
 */
public class ChatSendField extends TextField {

    public void addSendFieldListener(SendFieldListener listener) {
        addTextListener(listener);
    }
}
