package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.misc.UbqDialogListener;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.resourceloader.STBundle;

import java.io.IOException;
import java.util.Vector;

/**
 * An invitation to a conference: UTF topic, UTF message, UTF place name, int count and count
 * int activities. The inviter opens an Im of the invitation type and sends it as Im data once
 * the Im is open; the invitee answers by closing the Im, with 0 when accepting (and entering the
 * place) and with the reason when declining.
 */
class Invitation implements ImListener, UbqDialogListener {

    Invitation(String topic, String message, String placeName, Vector activities) {
        this.topic = topic;
        this.message = message;
        this.placeName = placeName;
        this.activities = activities;
    }

    Invitation(byte data[]) throws IOException {
        read(data);
    }

    /**
     * An invitation offered to this user; it is shown when its data comes.
     */
    Invitation(ChatUIComp chatUI, Im im) {
        this.chatUI = chatUI;
        this.im = im;
        im.addImListener(this);
    }

    /**
     * This invitation goes over the Im once it is open; the model hears if it is declined.
     */
    void listen(ChatModel model, Im im) {
        this.model = model;
        this.im = im;
        im.addImListener(this);
    }

    byte[] toByteArray() {
        NdrOutputStream out = new NdrOutputStream();
        try {
            out.writeUTF(topic);
            out.writeUTF(message);
            out.writeUTF(placeName);
            out.writeInt(activities.size());
            for (int i = 0; i < activities.size(); i++)
                out.writeInt(((Integer)activities.elementAt(i)).intValue());
        }
        catch (IOException e) {
            Debug.stAssert(false);
        }
        return out.toByteArray();
    }

    private void read(byte data[]) throws IOException {
        NdrInputStream in = new NdrInputStream(data);
        topic = in.readUTF();
        message = in.readUTF();
        placeName = in.readUTF();
        activities = new Vector();
        for (int count = in.readInt(); count > 0; count--)
            activities.addElement(Integer.valueOf(in.readInt()));
    }

    public void imOpened(ImEvent event) {
        if (model != null)
            im.sendData(ChatConstants.INVITATION, 0, toByteArray());
    }

    public void openImFailed(ImEvent event) {
        imClosed(event);
    }

    public void imClosed(ImEvent event) {
        if (model != null && event.getReason() != 0)
            model.invitationDeclined(im.getPartner(), event.getReason());
    }

    public void textReceived(ImEvent event) {
    }

    /**
     * Asks the invitee to accept or decline.
     */
    public void dataReceived(ImEvent event) {
        if (chatUI == null || event.getDataType() != ChatConstants.INVITATION)
            return;
        try {
            read(event.getData());
        }
        catch (IOException e) {
            Debug.println("Invitation: bad invitation " + e);
            return;
        }
        STBundle bundle = chatUI.getBundle();
        String meeting = bundle.getString(ChatConstants.MEETING_LABELS[ChatConstants.getMeetingType(activities).ordinal()]);
        String text[] = bundle.formatStringArray("INVITATION_TEXT", new String[] {im.getPartner().getDisplayName(), topic, message, meeting});
        UbqDialog dialog = new UbqDialog(chatUI.getMainFrame(), bundle.getString("INVITATION_TITLE"), text,
            bundle.formatStringArray("INVITATION_BUTTONS"));
        dialog.addListener(this);
        dialog.setVisible(true);
    }

    /**
     * The first button accepts; the other, or closing the window, declines.
     */
    public void ubqDialogClosed(UbqDialog dialog, int pressedButton, boolean checkBoxState) {
        if (pressedButton == 0) {
            chatUI.joinConference(this);
            im.close(0);
        }
        else
            im.close(ChatConstants.INVITATION_DECLINED);
    }

    String topic;
    String message;
    String placeName;
    Vector activities;
    private Im im;
    private ChatModel model;
    private ChatUIComp chatUI;
}
