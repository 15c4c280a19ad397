package com.pelrara.sametime.announcement;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STObject;

/**
 * Announcements: a text sent to users and groups, which the recipients may be allowed to answer.
 */
public interface AnnouncementService extends STCompApi
{
    public void sendAnnouncement(STObject recipients[], boolean allowRespond, String announcement);

    public void addAnnouncementListener(AnnouncementListener listener);

    public void removeAnnouncementListener(AnnouncementListener listener);
}
