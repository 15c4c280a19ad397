/*
 * Forwards the invite dialog's two outcomes to the chat frame it was given: an accepted invite
 * with all its arguments unchanged, or a close without inviting. It keeps no state beyond that
 * frame.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;

import java.awt.Dialog;
import java.util.Vector;

/**
 * Passes the invite dialog's answer to the frame.
 */
class InviteDialogListener implements InviteListener {

    InviteDialogListener(ChatFrame frame) {
        this.frame = frame;
    }

    public void inviteAccepted(Dialog dialog, String placeName, String topic, STUser users[], EncLevel encLevel, Vector activities) {
        frame.handleInviteAccepted(dialog, placeName, topic, users, encLevel, activities);
    }

    public void inviteDialogClosed(Dialog dialog) {
        frame.onInviteDialogClosed(dialog);
    }

    final ChatFrame frame;
}
