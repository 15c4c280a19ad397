package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Implemented by the application that keeps the user's contact list.
 */
public interface AddToListListener
{
    public void addToList(STUser users[]);

    public void editNickname(STUser user);
}
