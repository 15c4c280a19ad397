package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STObject;

/**
 * The announcement user interface, registered as
 * "com.pelrara.sametime.announcementui.AnnouncementUIComp".
 */
public interface AnnouncementUI extends STCompApi
{
    /**
     * Opens the dialog that sends an announcement to the users and groups.
     */
    public void sendAnnouncement(STObject recipients[]);
}
