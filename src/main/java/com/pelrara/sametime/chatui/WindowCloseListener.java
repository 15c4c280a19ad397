package com.pelrara.sametime.chatui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the frame's window closes the chat; activation is passed on for blinking.
 */
class WindowCloseListener extends WindowAdapter {

    WindowCloseListener(ChatFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent event) {
        frame.onWindowClosing(event);
    }

    public void windowActivated(WindowEvent event) {
        frame.onWindowActivated(event);
    }

    public void windowDeactivated(WindowEvent event) {
        frame.onWindowDeactivated(event);
    }

    final ChatFrame frame;
}
