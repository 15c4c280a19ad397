package com.pelrara.sametime.filetransfer;

import java.util.EventListener;

public interface FileTransferServiceListener extends EventListener
{
    /**
     * A file offered to this user; the listener accepts or declines its transfer.
     */
    public void FileTransferInitiated(FileTransferEvent event);
}
