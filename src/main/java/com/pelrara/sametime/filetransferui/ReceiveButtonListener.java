/*
 * Routes clicks on the receive window's buttons by label: browse opens the chooser, accept and
 * decline answer the offer.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveButtonListener implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        String label = ((Button)event.getSource()).getLabel();
        if (label.equals(dialog.bundle.getString("RECEIVE_DLG_BTN_BROWSE")))
            dialog.browseSaveLocation();
        else if (label.equals(dialog.bundle.getString("RECEIVE_DLG_BTN_ACCEPT")))
            dialog.accept();
        else if (label.equals(dialog.bundle.getString("RECEIVE_DLG_BTN_DECLINE")))
            dialog.decline();
    }

    ReceiveButtonListener(ReceiveFileDialog dlg) {
        dialog = dlg;
    }

    final ReceiveFileDialog dialog;
}
