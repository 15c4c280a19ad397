package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * One file sent to a user, or offered by one, over a channel between the two. The offer is the
 * channel's create data: UTF file name, UTF description, int size. Once the recipient accepts,
 * the sender sends the bytes as messages DATA and then END; the recipient closes the channel
 * with reason 0 when it has them all. Any other close cancels the transfer.
 */
public class FileTransfer implements ChannelListener, Runnable
{
    public static final int SERVICE_TYPE = 0x8000A000;
    /** Reason of decline(). */
    public static final int DECLINED = 0x8000A001;
    /** Reason of cancel(), or of a file that could not be read or written. */
    public static final int CANCELED = 0x8000A002;

    static final short DATA = 1;
    static final short END = 2;
    private static final int CHUNK = 8192;

    private Channel channel;
    private STUser partner;
    private String fileName;
    private String fileDesc;
    private int fileSize;
    private InputStream in;
    private OutputStream out;
    private int transferred = 0;
    private boolean ended = false;
    private volatile boolean sentAll = false;
    private Vector listeners = new Vector();

    /**
     * A transfer to send; the stream's available bytes are its size.
     */
    FileTransfer(ChannelService channelService, STUser to, InputStream in, String fileName, String fileDesc)
    {
        this.partner = to;
        this.in = in;
        this.fileName = fileName;
        this.fileDesc = fileDesc;
        NdrOutputStream offer = new NdrOutputStream();
        try
        {
            fileSize = in.available();
            offer.writeUTF(fileName);
            offer.writeUTF(fileDesc);
            offer.writeInt(fileSize);
        }
        catch(IOException e)
        {
            Debug.printException(1, "FileTransfer: cannot size the file", e);
        }
        channel = channelService.createChannel(SERVICE_TYPE, 1, 1, EncLevel.ENC_LEVEL_NONE, offer.toByteArray(),
            new STLoginId(to.getId().getId(), to.getId().getCommunityName()));
        channel.addChannelListener(this);
    }

    /**
     * A transfer offered to us on this channel.
     */
    FileTransfer(Channel channel) throws IOException
    {
        this.channel = channel;
        partner = channel.getRemoteUser();
        NdrInputStream offer = new NdrInputStream(channel.getCreateData());
        fileName = offer.readUTF();
        fileDesc = offer.readUTF();
        fileSize = offer.readInt();
        channel.addChannelListener(this);
    }

    /**
     * Offers the file to the recipient.
     */
    public void start()
    {
        channel.open();
    }

    /**
     * Takes the offered file; its bytes are written to the stream, which is closed at the end.
     */
    public void accept(OutputStream out)
    {
        this.out = out;
        channel.accept();
    }

    public void decline()
    {
        decline(DECLINED);
    }

    public void decline(int reason)
    {
        end(FileTransferEvent.FILE_TRANSFER_DECLINED, reason, true);
    }

    public void cancel()
    {
        end(FileTransferEvent.FILE_TRANSFER_CANCELED, CANCELED, true);
    }

    public synchronized void addFileTransferListener(FileTransferListener listener)
    {
        Vector updated = (Vector)listeners.clone();
        updated.addElement(listener);
        listeners = updated;
    }

    public synchronized void removeFileTransferListener(FileTransferListener listener)
    {
        Vector updated = (Vector)listeners.clone();
        updated.removeElement(listener);
        listeners = updated;
    }

    /**
     * The recipient, or the sender of a file offered to us.
     */
    public STUser getPartner()
    {
        return partner;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFileDesc()
    {
        return fileDesc;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    /**
     * The sender's side, once accepted: sends the stream's bytes.
     */
    public void run()
    {
        byte buffer[] = new byte[CHUNK];
        try
        {
            for(int n = in.read(buffer); n >= 0; n = in.read(buffer))
            {
                synchronized(this)
                {
                    if(ended)
                        return;
                    transferred += n;
                }
                channel.sendMsg(DATA, Arrays.copyOf(buffer, n), true);
                fire(FileTransferEvent.FILE_TRANSFER_PROGRESS, 0);
            }
            synchronized(this)
            {
                if(ended)
                    return;
                sentAll = true;
            }
            channel.sendMsg(END, new byte[0], true);
        }
        catch(IOException e)
        {
            end(FileTransferEvent.FILE_TRANSFER_CANCELED, CANCELED, true);
        }
    }

    public void channelOpened(ChannelEvent event)
    {
        if(in != null)
            new Thread(this, "FileTransfer " + fileName).start();
    }

    /**
     * Refused before it opened: declined for the sender, canceled by the sender for the recipient.
     */
    public void channelOpenFailed(ChannelEvent event)
    {
        end(in != null ? FileTransferEvent.FILE_TRANSFER_DECLINED : FileTransferEvent.FILE_TRANSFER_CANCELED,
            event.getReason(), false);
    }

    /**
     * Closed with reason 0 by the recipient that has all the bytes: completed; else canceled.
     */
    public void channelClosed(ChannelEvent event)
    {
        end(sentAll && event.getReason() == 0 ? FileTransferEvent.FILE_TRANSFER_COMPLETED : FileTransferEvent.FILE_TRANSFER_CANCELED,
            event.getReason(), false);
    }

    /**
     * The recipient's side: writes the bytes, and completes at the end.
     */
    public void channelMsgReceived(ChannelEvent event)
    {
        try
        {
            if(event.getMessageType() == END)
            {
                end(FileTransferEvent.FILE_TRANSFER_COMPLETED, 0, true);
                return;
            }
            out.write(event.getData());
            synchronized(this)
            {
                transferred += event.getData().length;
            }
            fire(FileTransferEvent.FILE_TRANSFER_PROGRESS, 0);
        }
        catch(IOException e)
        {
            end(FileTransferEvent.FILE_TRANSFER_CANCELED, CANCELED, true);
        }
    }

    /**
     * Ends the transfer once: closes the streams, then the channel if asked, then tells the
     * listeners.
     */
    private void end(int eventId, int reason, boolean closeChannel)
    {
        synchronized(this)
        {
            if(ended)
                return;
            ended = true;
        }
        try
        {
            if(in != null)
                in.close();
            if(out != null)
                out.close();
        }
        catch(IOException e)
        {
            Debug.printException(1, "FileTransfer: close failed", e);
        }
        if(closeChannel)
            channel.close(reason, null);
        fire(eventId, reason);
    }

    private void fire(int eventId, int reason)
    {
        FileTransferEvent event = new FileTransferEvent(this, eventId, this, reason, transferred);
        Vector current = listeners;
        for(int i = 0; i < current.size(); i++)
        {
            FileTransferListener listener = (FileTransferListener)current.elementAt(i);
            switch(eventId)
            {
                case FileTransferEvent.FILE_TRANSFER_DECLINED:
                    listener.fileTransferDeclined(event);
                    break;
                case FileTransferEvent.FILE_TRANSFER_PROGRESS:
                    listener.fileTransferProgress(event);
                    break;
                case FileTransferEvent.FILE_TRANSFER_COMPLETED:
                    listener.fileTransferCompleted(event);
                    break;
                default:
                    listener.fileTransferCanceled(event);
            }
        }
    }
}
