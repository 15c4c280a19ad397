package com.pelrara.sametime.post;

import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImServiceListener;

/**
 * Hands the Ims opened to us to PostComp, which tracks those of post types.
 */
class PostImServiceListener implements ImServiceListener
{
    private PostComp comp;

    PostImServiceListener(PostComp comp)
    {
        this.comp = comp;
    }

    public void imReceived(ImEvent event)
    {
        comp.trackIm(event);
    }
}
