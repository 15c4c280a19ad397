package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;

import java.awt.Dialog;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The factory ChatUIComp uses: frames cascade from the top left, no panels or menus are added,
 * and a message from another beeps when asked to.
 */
public class DefaultChatFactory implements ChatFactory {

    public void position(ChatFrame frame) {
        frame.setLocation(40 + 30 * (frameCount % 10), 40 + 30 * (frameCount % 10));
        frameCount++;
    }

    public Dialog doInviteDialog(STSession session, MeetingTypes type, String title, String topic,
        STUser invitees[], boolean encrypted, InviteListener listener) {
        return new InviteDialog(session, type, title, encrypted, listener);
    }

    public AddToListListener getAddToListListener() {
        return addToListListener;
    }

    public void setAddToListListener(AddToListListener listener) {
        addToListListener = listener;
    }

    /**
     * The panel for the slot (1 above the chat, 2 above the buttons, 3 below them); none here.
     */
    public Panel getCustomizedPanels(int slot, ChatFrame frame) {
        return null;
    }

    /**
     * What ChatPanel.setTextModifier takes; none here.
     */
    public Object getTextModifier(ChatFrame frame) {
        return null;
    }

    /**
     * A hook to add menus to a frame's menu bar.
     */
    public void getCustomizedMenu(MenuBar menuBar) {
    }

    /**
     * Menu items added to each frame's meeting menu; none here.
     */
    public Enumeration getFrameMenuItems() {
        return new Vector().elements();
    }

    public void messageReceived(ChatMessage message, boolean beep) {
        if (beep && !message.isMyText())
            Toolkit.getDefaultToolkit().beep();
    }

    private AddToListListener addToListListener;
    private int frameCount;
}
