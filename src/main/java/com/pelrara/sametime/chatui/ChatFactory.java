package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;

import java.awt.Dialog;

/**
 * Makes what the chat windows show around the chat: their position, the invite dialog and the
 * add to list feature.
 */
public interface ChatFactory
{
    public void position(ChatFrame frame);

    /**
     * A dialog, not modal, that asks whom to invite; the listener hears the answer.
     */
    public Dialog doInviteDialog(STSession session, MeetingTypes type, String title, String topic,
        STUser invitees[], boolean encrypted, InviteListener listener);

    /**
     * Null when there is no add to list feature.
     */
    public AddToListListener getAddToListListener();
}
