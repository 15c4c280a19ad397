package com.pelrara.sametime.chatui;

/**
 * Escape closes the two-party chat or leaves the conference.
 */
class ConfEscapeKeyAction extends ChatEscapeKeyAction {

    ConfEscapeKeyAction(ChatFrame frame, int keyCode) {
        super(frame, keyCode);
    }
}
