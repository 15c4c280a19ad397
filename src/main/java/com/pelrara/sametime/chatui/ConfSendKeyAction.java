package com.pelrara.sametime.chatui;

/**
 * The send key of a two-party chat or a conference.
 */
class ConfSendKeyAction extends ChatSendKeyAction {

    ConfSendKeyAction(ChatFrame frame, int keyCode) {
        super(frame, keyCode);
    }
}
