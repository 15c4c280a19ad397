package com.pelrara.sametime.chatui;

/**
 * Hears which of cut, copy, paste and clear all a chat panel can do.
 */
public interface ChatEditListener
{
    public void chatEditChanged(ChatEditEvent event);
}
