package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.constants.MeetingTypes;

import java.util.Vector;

/**
 * The Im types and data the chats use, and the activities of each meeting type.
 */
public class ChatConstants
{
    /** Im type of a two-party chat. */
    public static final int CHAT_IM_TYPE = 1;
    /** Im type of an invitation to a conference. */
    public static final int INVITATION_IM_TYPE = 2;

    /** Im data: the sender is typing. */
    static final int TYPING = 1;
    /** Im data: an invitation (see Invitation). */
    static final int INVITATION = 2;

    /** The reason an invitee closes the invitation Im with when declining. */
    public static final int INVITATION_DECLINED = 0x80002001;

    public static final int CHAT_ACTIVITY = 1;
    public static final int AUDIO_ACTIVITY = 2;
    public static final int VIDEO_ACTIVITY = 3;
    public static final int SHARE_ACTIVITY = 4;
    public static final int WHITEBOARD_ACTIVITY = 5;

    /** The bundle keys naming each meeting type, in the order of MeetingTypes. */
    static final String MEETING_LABELS[] = {"MENUITEM_CHAT", "MENUITEM_AUDIO", "MENUITEM_VIDEO", "MENUITEM_SHARE", "MENUITEM_COLLABORATE"};

    // the tools of each meeting type, in the order of MeetingTypes
    private static final int TOOLS[][] = {
        {},
        {AUDIO_ACTIVITY},
        {AUDIO_ACTIVITY, VIDEO_ACTIVITY},
        {SHARE_ACTIVITY, WHITEBOARD_ACTIVITY},
        {AUDIO_ACTIVITY, VIDEO_ACTIVITY, SHARE_ACTIVITY, WHITEBOARD_ACTIVITY}};

    /**
     * Integer activities: the meeting type's tools, after the chat when withChat is true or the
     * type is the chat.
     */
    public static Vector getActivities(MeetingTypes type, boolean withChat)
    {
        Vector activities = new Vector();
        if (withChat || type == MeetingTypes.ST_CHAT_MEETING)
            activities.addElement(Integer.valueOf(CHAT_ACTIVITY));
        int tools[] = TOOLS[type.ordinal()];
        for (int i = 0; i < tools.length; i++)
            activities.addElement(Integer.valueOf(tools[i]));
        return activities;
    }

    /**
     * The richest meeting type whose tools are all among the activities; the chat if none.
     */
    public static MeetingTypes getMeetingType(Vector activities)
    {
        for (int type = TOOLS.length - 1; type > 0; type--) {
            boolean all = true;
            for (int i = 0; i < TOOLS[type].length; i++)
                all = all && activities.contains(Integer.valueOf(TOOLS[type][i]));
            if (all)
                return MeetingTypes.values()[type];
        }
        return MeetingTypes.ST_CHAT_MEETING;
    }
}
