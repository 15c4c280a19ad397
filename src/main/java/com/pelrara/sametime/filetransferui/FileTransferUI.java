package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

/**
 * The file transfer user interface, registered as
 * "com.pelrara.sametime.filetransferui.FileTransferUIComp".
 */
public interface FileTransferUI extends STCompApi
{
    /**
     * Lets the user pick a file and send it to the user.
     */
    public void sendFile(STUser user);
}
