/*
 * Tells a PostServiceListener about a post, carrying the Post along with the source and id.
 */
package com.pelrara.sametime.post;

import com.pelrara.sametime.core.comparch.STEvent;

public class PostEvent extends STEvent
{
    private Post post;

    public PostEvent(Object source, int id, Post post)
    {
        super(source, id);
        this.post = post;
    }

    public Post getPost()
    {
        return post;
    }
}
