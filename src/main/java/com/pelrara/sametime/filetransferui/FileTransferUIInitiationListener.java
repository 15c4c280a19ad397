/*
 * Handles each incoming transfer offer. When receiving is disabled on the component, the transfer
 * is declined at once with a fixed reason code. Otherwise a ReceiveFileDialog is created; it shows
 * itself from its constructor, so no reference to it is kept.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.filetransfer.FileTransferEvent;
import com.pelrara.sametime.filetransfer.FileTransferServiceListener;

class FileTransferUIInitiationListener implements FileTransferServiceListener
{
    public void FileTransferInitiated(FileTransferEvent event)
    {
        if(!fileTransferUIComp.receiveEnabled)
        {
            event.getFileTransfer().decline(-2147483510);
            return;
        } else
        {
            new ReceiveFileDialog(fileTransferUIComp.getParentFrame(), fileTransferUIComp.session, event.getFileTransfer());
            return;
        }
    }

    FileTransferUIInitiationListener(FileTransferUIComp comp)
    {
        fileTransferUIComp = comp;
    }

    final FileTransferUIComp fileTransferUIComp;
}
