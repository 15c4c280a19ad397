package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * A line of a chat and who sent it.
 */
public class ChatMessage
{
    private STUser sender;
    private String text;
    private boolean myText;

    public ChatMessage(STUser sender, String text, boolean myText)
    {
        this.sender = sender;
        this.text = text;
        this.myText = myText;
    }

    public STUser getSender()
    {
        return sender;
    }

    public String getText()
    {
        return text;
    }

    /**
     * True for a line this user sent.
     */
    public boolean isMyText()
    {
        return myText;
    }
}
