/*
 * Shows the receive window as canceled when the offer ends before it is answered: the sender
 * canceled it or the connection was lost.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.filetransfer.FileTransferEvent;
import com.pelrara.sametime.filetransfer.FileTransferListener;

class ReceiveFileTransferListener implements FileTransferListener {

    public void fileTransferCanceled(FileTransferEvent event) {
        dialog.showCanceled();
    }

    public void fileTransferDeclined(FileTransferEvent event) {
    }

    public void fileTransferProgress(FileTransferEvent event) {
    }

    public void fileTransferCompleted(FileTransferEvent event) {
    }

    ReceiveFileTransferListener(ReceiveFileDialog dlg) {
        dialog = dlg;
    }

    final ReceiveFileDialog dialog;
}
