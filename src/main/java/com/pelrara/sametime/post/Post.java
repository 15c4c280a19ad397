/*
 * Delivers a post by opening one Im per recipient through the instant messaging service. send only
 * starts the opens. imOpened runs once for each Im that opens: it encodes the post, sends it as
 * one data message and closes that Im. Failed opens are only logged. The one Post listens to all
 * its Ims, so its fields are read once per recipient as each Im opens.
 */
package com.pelrara.sametime.post;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.InstantMessagingService;

import java.io.IOException;

/**
 * A post. send() opens an Im of the post's type to each recipient, sends the post as data of
 * type 10, subtype 1 (inside a mark: UTF subject, UTF body, int priority, bytes data) and
 * closes it.
 */
public class Post implements ImListener
{
    private int type;
    private String subject;
    private String body;
    private int priority;
    private byte data[];
    private STUser to[];
    private InstantMessagingService imService;

    Post(int type, String subject, String body, int priority, byte data[], STUser to[],
         InstantMessagingService imService, boolean eventWhenReceived)
    {
        this.type = type;
        this.subject = subject;
        this.body = body;
        this.priority = priority;
        this.data = data;
        this.to = to;
        this.imService = imService;
    }

    /**
     * A post received in an Im.
     */
    Post(Im im, String subject, String body, int priority, byte data[])
    {
        // Recipients and service are null here, so send needs a post built with the first
        // constructor.
        this(im.getType(), subject, body, priority, data, null, null, false);
    }

    public String getSubject()
    {
        return subject;
    }

    public String getBody()
    {
        return body;
    }

    public int getPriority()
    {
        return priority;
    }

    public byte[] getData()
    {
        return data;
    }

    public void send()
    {
        // An empty recipient array sends nothing; a null one makes this loop throw.
        for(int i = 0; i < to.length; i++)
        {
            Im im = imService.createIm(to[i], EncLevel.ENC_LEVEL_NONE, type);
            // The listener is added before open so that the open or failure event reaches this
            // post.
            im.addImListener(this);
            im.open();
        }
    }

    public void imOpened(ImEvent event)
    {
        try
        {
            NdrOutputStream fields = new NdrOutputStream();
            fields.writeUTF(subject);
            fields.writeUTF(body);
            fields.writeInt(priority);
            // Null data is written as an empty byte array, so the field is always present.
            fields.writeBytes(data == null ? new byte[0] : data);
            // The encoded fields are written again as one byte block, the outer mark that a
            // receiver unwraps before reading subject, body, priority and data.
            NdrOutputStream payload = new NdrOutputStream();
            payload.writeBytes(fields.toByteArray());
            event.getIm().sendData(10, 1, payload.toByteArray());
        }
        catch(IOException e)
        {
            // An encoding error is only asserted against; the Im is still closed below.
            Debug.stAssert(false);
        }
        // Closed with reason 0 right after sending, and also when encoding failed, so no
        // recipient's Im stays open.
        event.getIm().close(0);
    }

    public void openImFailed(ImEvent event)
    {
        Debug.println("Post: not sent to " + event.getIm().getPartner().getName() + ", reason "
            + Integer.toHexString(event.getReason()));
    }

    public void imClosed(ImEvent event)
    {
    }

    public void textReceived(ImEvent event)
    {
    }

    public void dataReceived(ImEvent event)
    {
    }
}
