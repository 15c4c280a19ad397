package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;

/**
 * The chat user interface, registered as "com.pelrara.sametime.chatui.ChatUIComp": chats,
 * conferences and meetings, and the settings of their windows.
 */
public interface ChatUI extends STCompApi
{
    public void create1On1ChatById(STUser user);

    /**
     * Invites the users to a new conference and opens its window.
     */
    public void createConferenceChat(String topic, String message, boolean encrypted, STUser users[]);

    /**
     * A conference whose invitations carry the activities of the meeting type.
     */
    public void createMeeting(MeetingTypes type, String title, String message, boolean encrypted, STUser users[]);

    public ChatFactory getChatFactory();

    public boolean getToFrontOnMessage();

    public void setToFrontOnMessage(boolean toFront);

    public boolean getBlinkOnMessage();

    public void setBlinkOnMessage(boolean blink);

    public boolean getBeepOnMessage();

    public void setBeepOnMessage(boolean beep);

    public boolean isAudioEnabled();

    public boolean isVideoEnabled();

    public boolean isAppShareEnabled();

    public boolean isWhiteBoardEnabled();
}
