package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;

import java.awt.Dialog;
import java.util.Vector;

/**
 * Hears the invite dialog: the users to invite, or that it was closed without inviting.
 */
public interface InviteListener
{
    /**
     * The place name is null for a new place.
     */
    public void inviteAccepted(Dialog dialog, String placeName, String topic, STUser users[], EncLevel encLevel, Vector activities);

    public void inviteDialogClosed(Dialog dialog);
}
