package com.pelrara.sametime.chatui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the upgrade dialog's window disposes it, and the frame forgets it.
 */
class UpgradeDialogCloseListener extends WindowAdapter {

    UpgradeDialogCloseListener(ChatFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent event) {
        event.getWindow().dispose();
    }

    public void windowClosed(WindowEvent event) {
        frame.upgradeDialog = null;
    }

    final ChatFrame frame;
}
