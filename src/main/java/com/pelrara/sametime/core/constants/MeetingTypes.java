/*
 * Kinds of meeting, by medium: chat, audio, video, sharing and collaboration.
 */
package com.pelrara.sametime.core.constants;

public enum MeetingTypes
{
    ST_CHAT_MEETING, ST_AUDIO_MEETING, ST_VIDEO_MEETING, ST_SHARE_MEETING, ST_COLLABORATION_MEETING
}
