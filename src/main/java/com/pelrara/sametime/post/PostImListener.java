/*
 * Forwards only the data events of an Im to PostComp.onImEvent, on whatever thread delivers them.
 * Open, failure, close and text events are dropped here, so PostComp sees only the data that
 * carries a post.
 */
package com.pelrara.sametime.post;

import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;

/**
 * Hands the data of the tracked Ims to PostComp.
 */
class PostImListener implements ImListener
{
    private PostComp comp;

    PostImListener(PostComp comp)
    {
        this.comp = comp;
    }

    public void dataReceived(ImEvent event)
    {
        comp.onImEvent(event);
    }

    public void imOpened(ImEvent event)
    {
    }

    public void openImFailed(ImEvent event)
    {
    }

    public void imClosed(ImEvent event)
    {
    }

    public void textReceived(ImEvent event)
    {
    }
}
