/*
 * A text area keeps Tab as text; in the description Tab and Shift+Tab move the focus on and back
 * instead, so the keyboard can leave it.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SendDescriptionKeyListener extends KeyAdapter {

    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.VK_TAB)
            return;
        event.consume();
        if (event.isShiftDown())
            dialog.descriptionArea.transferFocusBackward();
        else
            dialog.descriptionArea.transferFocus();
    }

    SendDescriptionKeyListener(SendFileDialog dlg) {
        dialog = dlg;
    }

    final SendFileDialog dialog;
}
