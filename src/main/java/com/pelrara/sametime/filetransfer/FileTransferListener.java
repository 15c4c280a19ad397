package com.pelrara.sametime.filetransfer;

import java.util.EventListener;

/**
 * What becomes of one transfer, on either side.
 */
public interface FileTransferListener extends EventListener
{
    /** The recipient declined the file, or it could not be offered: getReason. */
    public void fileTransferDeclined(FileTransferEvent event);

    /** More bytes went through: getBytesTransferred. */
    public void fileTransferProgress(FileTransferEvent event);

    public void fileTransferCompleted(FileTransferEvent event);

    /** Either side canceled, or the connection was lost: getReason. */
    public void fileTransferCanceled(FileTransferEvent event);
}
