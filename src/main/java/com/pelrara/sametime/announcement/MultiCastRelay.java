/*
 * Passes each multicast event to handleMultiCast of the one comp given at construction, unchanged
 * and on the thread that delivers it.
 */
package com.pelrara.sametime.announcement;

import com.pelrara.sametime.community.MultiCastEvent;
import com.pelrara.sametime.community.MultiCastListener;

/**
 * Hands the multicasts to AnnouncementComp.
 */
class MultiCastRelay implements MultiCastListener
{
    private AnnouncementComp comp;

    MultiCastRelay(AnnouncementComp comp)
    {
        this.comp = comp;
    }

    public void multiCastReceived(MultiCastEvent event)
    {
        comp.handleMultiCast(event);
    }
}
