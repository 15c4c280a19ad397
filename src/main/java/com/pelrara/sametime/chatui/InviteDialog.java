/*
 * Collects invitees and a topic in a non-modal dialog, reports the answer to an InviteListener,
 * then disposes itself. The constructor builds the dialog and shows it at once. Invite turns the
 * typed login names into users of the caller's own community and passes them on with the topic, an
 * encryption level and the activities for the meeting type. Any other button, or closing the
 * window, reports a plain close.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Asks for the login names of the users to invite and the topic; not modal. It disposes itself.
 */
class InviteDialog extends Dialog implements ActionListener {

    InviteDialog(STSession session, MeetingTypes type, String title, boolean encrypted, InviteListener listener) {
        // The owner is the main frame of the ChatUIComp found in the session, and false makes the
        // dialog non-modal.
        super(((ChatUIComp)session.getCompApi(ChatUIComp.COMP_NAME)).getMainFrame(), false);
        this.type = type;
        this.encrypted = encrypted;
        this.listener = listener;
        STBundle bundle = ((ResourceLoaderService)session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/chatui");
        CommunityService communityService = (CommunityService)session.getCompApi(STBase.COMP_NAME);
        // Each invitee is later placed in this community, since the dialog offers no way to name
        // another.
        community = communityService.getLogin().getMyUserInstance().getId().getCommunityName();
        setTitle(title == null ? bundle.getString("INVITE_DIALOG_TITLE") : title);
        // With no title, the topic defaults to a bundle text built from the user's display name;
        // otherwise the title also serves as the topic.
        topicField.setText(title == null ? bundle.formatString("CONF_TOPIC", communityService.getLogin().getMyUserInstance().getDisplayName()) : title);
        Panel fields = new Panel(new GridLayout(4, 1));
        fields.add(new Label(bundle.getString("INVITE_USERS")));
        fields.add(usersField);
        fields.add(new Label(bundle.getString("INVITE_TOPIC")));
        fields.add(topicField);
        add("Center", fields);
        String buttons[] = bundle.formatStringArray("INVITE_BUTTONS");
        // The first button's label is kept so that actionPerformed can tell Invite apart from the
        // other buttons by action command.
        inviteLabel = buttons[0];
        add("South", new ButtonsPanel(buttons, this));
        // Without this mask processWindowEvent would not get the closing event.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        pack();
        setVisible(true);
    }

    /**
     * Invite gives the users to the listener; Cancel only closes.
     */
    public void actionPerformed(ActionEvent event) {
        if (inviteLabel.equals(event.getActionCommand())) {
            Vector users = new Vector();
            // Commas and spaces both separate names and empty tokens are skipped, so "ann, bob"
            // gives two users; an empty field still invites with an empty array.
            for (StringTokenizer names = new StringTokenizer(usersField.getText(), ", "); names.hasMoreTokens(); ) {
                String name = names.nextToken();
                // The typed name serves as both the login id and the display name.
                users.addElement(new STUser(new STId(name, community), name, ""));
            }
            STUser invited[] = new STUser[users.size()];
            users.copyInto(invited);
            // A null place name asks for a new place.
            listener.inviteAccepted(this, null, topicField.getText(), invited,
                encrypted ? EncLevel.ENC_LEVEL_RC2_128 : EncLevel.ENC_LEVEL_NONE, ChatConstants.getActivities(type, false));
        }
        else
            listener.inviteDialogClosed(this);
        dispose();
    }

    protected void processWindowEvent(WindowEvent event) {
        super.processWindowEvent(event);
        // Closing the window is routed through actionPerformed, which tells the listener and
        // disposes the dialog.
        if (event.getID() == WindowEvent.WINDOW_CLOSING)
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }

    TextField usersField = new TextField(30);
    TextField topicField = new TextField(30);
    private String inviteLabel;
    private String community;
    private MeetingTypes type;
    private boolean encrypted;
    private InviteListener listener;
}
