/*
 * Constructs the file transfer component, which registers itself with the session and listens on
 * the STBase channel service for incoming channels. Each incoming channel of the file transfer
 * service type is parsed into a FileTransfer, marked consumed, and announced to the service
 * listeners in one INITIATED event. Listeners are held in a copy-on-write Vector, so
 * channelReceived iterates a snapshot without locking.
 */
package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.ChannelServiceListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The file transfer service. It takes the file transfer channels that others create to us and
 * offers their files to the service listeners; with no listener the channel is left to be refused.
 */
public class FileTransferComp extends STComp implements FileTransferService, ChannelServiceListener
{
    public static final String COMP_NAME = "com.pelrara.sametime.filetransfer.FileTransferComp";

    private ChannelService channelService;
    private Vector listeners = new Vector();

    public FileTransferComp(STSession session) throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        // The STBase component must already be registered, or this cast gets nothing to add the
        // listener to.
        channelService = (ChannelService)session.getCompApi("com.pelrara.sametime.community.STBase");
        channelService.addChannelServiceListener(this);
        session.registerComponent(getName(), this);
    }

    public FileTransfer createFileTransfer(STUser to, InputStream in, String fileName, String desc)
    {
        return new FileTransfer(channelService, to, in, fileName, desc);
    }

    public synchronized void addFileTransferServiceListener(FileTransferServiceListener listener)
    {
        // Replacing the Vector instead of changing it lets channelReceived loop over its snapshot
        // while listeners are added.
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        listeners = updated;
    }

    public void channelReceived(ChannelEvent event)
    {
        Channel channel = event.getChannel();
        Vector current = listeners;
        // Other service types, and offers while nobody listens, are left unconsumed for the
        // channel service to handle.
        if(channel.getServiceType() != FileTransfer.SERVICE_TYPE || current.isEmpty())
            return;
        FileTransfer fileTransfer;
        try
        {
            // Reads the offer's name, description and size from the create data; a malformed offer
            // returns before the event is consumed.
            fileTransfer = new FileTransfer(channel);
        }
        catch(IOException e)
        {
            Debug.printException(1, "FileTransferComp: bad offer", e);
            return;
        }
        // Consumed before the listeners run, so a listener may accept or decline during its
        // callback.
        event.setConsumed(true);
        FileTransferEvent initiated = new FileTransferEvent(this, FileTransferEvent.FILE_TRANSFER_INITIATED,
            fileTransfer, 0, 0);
        for(int i = 0; i < current.size(); i++)
            ((FileTransferServiceListener)current.elementAt(i)).FileTransferInitiated(initiated);
    }
}
