/*
 * Listener that is handed a PostEvent carrying a Post.
 */
package com.pelrara.sametime.post;

import java.util.EventListener;

public interface PostServiceListener extends EventListener
{
    public void posted(PostEvent event);
}
