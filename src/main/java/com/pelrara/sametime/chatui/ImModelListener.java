package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Hears the events of a two-party chat.
 */
public interface ImModelListener
{
    public void partnerResponding(STUser partner);

    public void partnerLeft(STUser partner);

    public void switchedToConference();
}
