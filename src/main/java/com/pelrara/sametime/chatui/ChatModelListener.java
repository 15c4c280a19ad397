package com.pelrara.sametime.chatui;

/**
 * Hears the events of every kind of chat.
 */
public interface ChatModelListener
{
    public void chatMessage(ChatMessage message);

    /**
     * The chat can carry text (connected), or can no longer.
     */
    public void chatEnabled(boolean enabled);

    public void chatClosed();
}
