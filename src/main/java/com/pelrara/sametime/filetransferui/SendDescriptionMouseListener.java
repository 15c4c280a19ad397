/*
 * Added to the description by the send dialog. No caller says what a click there should do
 * beyond the text area's own handling, so it does nothing more.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.MouseAdapter;

class SendDescriptionMouseListener extends MouseAdapter {

    SendDescriptionMouseListener(SendFileDialog dlg) {
        dialog = dlg;
    }

    final SendFileDialog dialog;
}
