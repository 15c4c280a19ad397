package com.pelrara.sametime.post;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

/**
 * Posts: a subject, a body, a priority and data sent to several users as Ims of a registered
 * type.
 */
public interface PostService extends STCompApi
{
    /**
     * 0, 0x80003004 if already registered, 0x80000000 on another failure.
     */
    public int registerPostType(int messageType);

    /**
     * 0, 0x80003005 if not registered, 0x80000000 on another failure.
     */
    public int unregisterPostType(int messageType);

    /**
     * Null for a type that is not registered.
     */
    public Post createPost(int messageType, String subject, String body, int priority, byte data[], STUser to[],
                           boolean eventWhenReceived);

    public Post createPost(int messageType, String subject, String body, int priority, byte data[], STUser to[]);

    public Post createPost(int messageType);

    public void addPostServiceListener(PostServiceListener listener);

    public void removePostServiceListener(PostServiceListener listener);
}
