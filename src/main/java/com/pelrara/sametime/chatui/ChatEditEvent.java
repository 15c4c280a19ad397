/*
 * Holds a fixed snapshot of which edit commands a chat panel can offer. ChatPanel builds a new one
 * after each change to its text and hands it to its edit listeners, which read the four flags
 * through the getters.
 */
package com.pelrara.sametime.chatui;

/**
 * Which of cut, copy, paste and clear all a chat panel can do now.
 */
public class ChatEditEvent
{
    /**
     * Set once in the constructor and never changed, so an event can be passed to several
     * listeners.
     */
    private boolean cutEnabled;
    private boolean copyEnabled;
    private boolean pasteEnabled;
    private boolean clearAllEnabled;

    public ChatEditEvent(boolean cutEnabled, boolean copyEnabled, boolean pasteEnabled, boolean clearAllEnabled)
    {
        this.cutEnabled = cutEnabled;
        this.copyEnabled = copyEnabled;
        this.pasteEnabled = pasteEnabled;
        this.clearAllEnabled = clearAllEnabled;
    }

    public boolean getCutEnabled()
    {
        return cutEnabled;
    }

    public boolean getCopyEnabled()
    {
        return copyEnabled;
    }

    public boolean getPasteEnabled()
    {
        return pasteEnabled;
    }

    public boolean getClearAllEnabled()
    {
        return clearAllEnabled;
    }
}
