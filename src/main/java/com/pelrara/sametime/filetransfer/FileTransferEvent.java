/*
 * Carries one file transfer event. The id is one of the five constants, getFileTransfer names the
 * transfer, and the reason and byte count are copied from the firing side.
 */
package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.core.comparch.STEvent;

public class FileTransferEvent extends STEvent
{
    public static final int FILE_TRANSFER_INITIATED = 1;
    public static final int FILE_TRANSFER_DECLINED = 2;
    public static final int FILE_TRANSFER_PROGRESS = 3;
    public static final int FILE_TRANSFER_COMPLETED = 4;
    public static final int FILE_TRANSFER_CANCELED = 5;

    private FileTransfer fileTransfer;
    private int reason;
    private int bytesTransferred;

    /**
     * FileTransferComp passes itself as source with reason and count 0 for INITIATED. FileTransfer
     * passes itself with its running byte total, and with reason 0 for progress.
     */
    public FileTransferEvent(Object source, int id, FileTransfer fileTransfer, int reason, int bytesTransferred)
    {
        super(source, id);
        this.fileTransfer = fileTransfer;
        this.reason = reason;
        this.bytesTransferred = bytesTransferred;
    }

    public FileTransfer getFileTransfer()
    {
        return fileTransfer;
    }

    /**
     * Why the transfer was declined or canceled.
     */
    public int getReason()
    {
        return reason;
    }

    public int getBytesTransferred()
    {
        return bytesTransferred;
    }
}
