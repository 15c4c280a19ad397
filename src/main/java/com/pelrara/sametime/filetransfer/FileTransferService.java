package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

import java.io.InputStream;

/**
 * Sends files to other users and offers the files they send to the service listeners.
 */
public interface FileTransferService extends STCompApi
{
    /**
     * A transfer of the stream's bytes to the user, sent once started.
     */
    public FileTransfer createFileTransfer(STUser to, InputStream in, String fileName, String desc);

    public void addFileTransferServiceListener(FileTransferServiceListener listener);
}
