/*
 * Lets the user pick meeting tools for upgrading a chat, in a non-modal dialog owned by the chat
 * frame. The constructor builds one checkbox per tool but does not show the dialog, so the caller
 * must. OK collects the checked types and passes them to the frame's upgradeToMeeting; every
 * button disposes the dialog.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Asks which meeting tools to start; OK upgrades the frame's chat to a meeting of those types.
 * Not modal; it disposes itself.
 */
class UpgradeDialog extends Dialog implements ActionListener {

    UpgradeDialog(ChatFrame frame, STSession session, String title) {
        super(frame, title, false);
        this.frame = frame;
        STBundle bundle = ((ResourceLoaderService)session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/chatui");
        Panel types = new Panel(new GridLayout(typeBoxes.length, 1));
        for (int i = 0; i < typeBoxes.length; i++) {
            // Labels start at index 1, so box 0 gets label 1, matching the MeetingTypes value that
            // actionPerformed adds for the same box.
            typeBoxes[i] = new Checkbox(bundle.getString(ChatConstants.MEETING_LABELS[i + 1]));
            types.add(typeBoxes[i]);
        }
        add("Center", types);
        String buttons[] = bundle.formatStringArray("UPGRADE_BUTTONS");
        okLabel = buttons[0];
        add("South", new ButtonsPanel(buttons, this));
        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if (okLabel.equals(event.getActionCommand())) {
            Vector types = new Vector();
            // the boxes follow the meeting types after the chat
            for (int i = 0; i < typeBoxes.length; i++)
                if (typeBoxes[i].getState())
                    types.addElement(MeetingTypes.values()[i + 1]);
            // Called even when no box is checked, with an empty vector.
            frame.upgradeToMeeting(types);
        }
        // Any other button disposes the dialog without upgrading.
        dispose();
    }

    /**
     * Four boxes, so MEETING_LABELS and MeetingTypes need at least five entries.
     */
    Checkbox typeBoxes[] = new Checkbox[4];
    private String okLabel;
    private ChatFrame frame;
}
