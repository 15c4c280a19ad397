package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.announcement.AnnouncementEvent;
import com.pelrara.sametime.announcement.AnnouncementListener;
import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.chatui.ChatUIComp;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.misc.UbqDialogListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Frame;
import java.util.Hashtable;

/**
 * Shows each announcement received in a window of its own, with the sender and the text. When
 * the sender allowed a response, its first button opens a chat to the sender.
 */
class AnnouncementForwarder implements AnnouncementListener, UbqDialogListener
{
    AnnouncementForwarder(AnnouncementUIComp comp)
    {
        this.comp = comp;
    }

    public void announcementReceived(AnnouncementEvent event)
    {
        STBundle bundle = ((ResourceLoaderService)comp.session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/announcementui");
        String buttons[] = bundle.formatStringArray("RECV_DLG_BUTTONS");
        if (!event.isRespondAllowed())
            buttons = new String[] {buttons[1]};
        Frame frame = (Frame)comp.session.getSessionProperty("mainFrame");
        // the text's lines end in "\r\n"; the dialog breaks lines at '~'
        UbqDialog dialog = new UbqDialog(frame == null ? new Frame() : frame, bundle.getString("RECV_DLG_TITLE"),
            bundle.formatStringArray("RECV_DLG_TEXT", new String[] {event.getSender().getDisplayName(), event.getText().replace("\r\n", "~")}), buttons);
        if (event.isRespondAllowed())
            senders.put(dialog, event.getSender());
        dialog.addListener(this);
        dialog.setVisible(true);
    }

    /**
     * Only a dialog whose sender allows a response has a Respond button, the first.
     */
    public void ubqDialogClosed(UbqDialog dialog, int pressedButton, boolean checkBoxState)
    {
        STUser sender = (STUser)senders.remove(dialog);
        dialog.dispose();
        if (sender != null && pressedButton == 0)
            ((ChatUI)comp.session.getCompApi(ChatUIComp.COMP_NAME)).create1On1ChatById(sender);
    }

    final AnnouncementUIComp comp;
    private Hashtable senders = new Hashtable();
}
