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
        // rebuilds the shown frame's layout, so on the AWT event thread too
        ChatModelHandler.onEventThread(new Runnable() {
            public void run() {
                frame.switchToConferenceMode();
            }
        });
    }

    final ChatFrame frame;
}
