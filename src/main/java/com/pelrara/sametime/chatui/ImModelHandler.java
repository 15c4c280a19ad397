package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Passes the events of a two-party chat to the frame.
 */
class ImModelHandler implements ImModelListener {

    ImModelHandler(ChatFrame frame) {
        this.frame = frame;
    }

    public void partnerResponding(STUser partner) {
        frame.showUserResponding(partner);
    }

    public void partnerLeft(STUser partner) {
        frame.showUserLeft(partner);
    }

    public void switchedToConference() {
        frame.switchToConferenceMode();
    }

    final ChatFrame frame;
}
