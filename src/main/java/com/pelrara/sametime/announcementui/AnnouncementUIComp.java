/*
 * Provides the user-facing side of announcements. The constructor registers this component with
 * the session and, when the announcement service is available, attaches an AnnouncementForwarder
 * to it, which stop detaches again. sendAnnouncement opens a SendAnnouncementDialog over the main
 * frame for the chosen recipients.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.announcement.AnnouncementService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;

import java.awt.Frame;

public class AnnouncementUIComp extends STComp implements AnnouncementUI
{

    public AnnouncementUIComp(STSession session)
            throws DuplicateObjectException
    {
        super("com.pelrara.sametime.announcementui.AnnouncementUIComp", session);
        this.session = session;
        this.session.registerComponent(getName(), this);

        announcementForwarder = new AnnouncementForwarder(this);
        announcementService = (AnnouncementService)this.session.getCompApi("com.pelrara.sametime.announcement.AnnouncementComp");
        if (announcementService != null) {
            announcementService.addAnnouncementListener(announcementForwarder);
        }

        // Retrieve the Community Service API from the comp arch
        communityService = (CommunityService) this.session.getCompApi("com.pelrara.sametime.community.STBase");
    }

    private Frame getMainFrame()
    {
        // Uses the session's "mainFrame" property as the dialog owner; if none is set, each call
        // creates a new, never-shown Frame so the dialog still has a parent.
        Frame frame = (Frame)session.getSessionProperty("mainFrame");

        if(frame == null)
            frame = new Frame();
        
        return frame;
    }

    public void sendAnnouncement(STObject recipients[])
    {
        // The dialog makes itself visible from its constructor, so no reference to the new
        // instance needs to be kept here.
        new SendAnnouncementDialog(getMainFrame(), session, recipients);
    }

    protected void stop()
    {
        Debug.println(this + " Stopped");
        // No forwarder was attached if the announcement service was missing at construction.
        if (announcementService != null)
            announcementService.removeAnnouncementListener(announcementForwarder);
    }

    STSession session;
    CommunityService communityService;
    private AnnouncementService announcementService;
    private AnnouncementForwarder announcementForwarder;
}
