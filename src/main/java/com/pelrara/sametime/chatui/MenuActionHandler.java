package com.pelrara.sametime.chatui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the frame's menu and button actions to the frame.
 */
class MenuActionHandler implements ActionListener {

    MenuActionHandler(ChatFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.onAction(event);
    }

    final ChatFrame frame;
}
