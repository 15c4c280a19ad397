/*
 * Keeps the file transfer UI component in step with login state. On login it sets loggedIn and
 * starts watching only when awarenessService and serverUser are both already set. On logout it
 * clears loggedIn, resets the watch list and clears the stored attribute.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.community.LoginAdapter;
import com.pelrara.sametime.community.LoginEvent;

class FileTransferUILoginListener extends LoginAdapter
{
    public void loggedIn(LoginEvent event)
    {
        fileTransferUIComp.loggedIn = true;
        if(fileTransferUIComp.awarenessService != null && fileTransferUIComp.serverUser != null)
            fileTransferUIComp.startWatching();
    }

    public void loggedOut(LoginEvent event)
    {
        fileTransferUIComp.loggedIn = false;
        fileTransferUIComp.watchList.reset();
        fileTransferUIComp.clearAttribute();
    }

    FileTransferUILoginListener(FileTransferUIComp comp)
    {
        fileTransferUIComp = comp;
    }

    final FileTransferUIComp fileTransferUIComp;

}
