package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Hears the events of a conference.
 */
public interface ConfModelListener
{
    public void userEntered(STUser user);

    public void userLeft(STUser user);

    public void invitationDeclined(STUser user, int reason);
}
