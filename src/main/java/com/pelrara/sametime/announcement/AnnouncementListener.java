/*
 * Called once for each announcement received, with its sender, text and reply flag.
 */
package com.pelrara.sametime.announcement;

import java.util.EventListener;

public interface AnnouncementListener extends EventListener
{
    public void announcementReceived(AnnouncementEvent event);
}
