package com.pelrara.sametime.chatui;

/**
 * The close key closes the two-party chat.
 */
class ConfCloseKeyAction extends ChatEscapeKeyAction {

    ConfCloseKeyAction(ChatFrame frame, int keyCode) {
        super(frame, keyCode);
    }
}
