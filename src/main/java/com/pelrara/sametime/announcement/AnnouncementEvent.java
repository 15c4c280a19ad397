/*
 * Carries one received announcement to its listeners: who sent it, its text, and whether the
 * sender lets recipients answer. The constructor sets the values once, and the getters only read
 * them.
 */
package com.pelrara.sametime.announcement;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUserInstance;

public class AnnouncementEvent extends STEvent
{
    private STUserInstance sender;
    private String text;
    private boolean allowRespond;

    public AnnouncementEvent(Object source, int id, STUserInstance sender, String text, boolean allowRespond)
    {
        super(source, id);
        this.sender = sender;
        this.text = text;
        this.allowRespond = allowRespond;
    }

    public STUserInstance getSender()
    {
        return sender;
    }

    public String getText()
    {
        return text;
    }

    public boolean isRespondAllowed()
    {
        return allowRespond;
    }
}
