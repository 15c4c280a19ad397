/*
 * Adapts conference events to the chat frame it was built with. Each listener call is passed
 * unchanged to the matching frame method, with no filtering, state or thread switching of its own.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Passes the events of a conference to the frame.
 */
class ConfModelHandler implements ConfModelListener {

    ConfModelHandler(ChatFrame frame) {
        this.frame = frame;
    }

    public void userEntered(STUser user) {
        frame.showUserEntered(user);
    }

    public void userLeft(STUser user) {
        frame.showUserLeft(user);
    }

    public void invitationDeclined(STUser user, int reason) {
        frame.onInvitationDeclined(user, reason);
    }

    final ChatFrame frame;
}
