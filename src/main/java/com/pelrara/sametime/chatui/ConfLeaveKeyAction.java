package com.pelrara.sametime.chatui;

/**
 * The leave key leaves the conference.
 */
class ConfLeaveKeyAction extends ChatEscapeKeyAction {

    ConfLeaveKeyAction(ChatFrame frame, int keyCode) {
        super(frame, keyCode);
    }
}
