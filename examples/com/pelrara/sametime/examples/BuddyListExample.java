/*
 * The library's example: a buddy list window. It logs in to a community server with the host,
 * user and password given (and a port, else the default connections), and shows the users of the
 * user's stored buddy list with their status; users named after the port are stored as the list
 * first. Their popup menu starts chats, announcements, file
 * transfers and meetings, and shows their meeting tools.
 */
package com.pelrara.sametime.examples;

import com.pelrara.sametime.announcement.AnnouncementComp;
import com.pelrara.sametime.announcementui.AnnouncementUIComp;
import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessView;
import com.pelrara.sametime.awarenessui.av.AVController;
import com.pelrara.sametime.buddylist.BL;
import com.pelrara.sametime.buddylist.BLComp;
import com.pelrara.sametime.buddylist.BLEvent;
import com.pelrara.sametime.buddylist.BLServiceListener;
import com.pelrara.sametime.buddylist.PrivateGroup;
import com.pelrara.sametime.buddylist.STBLUser;
import com.pelrara.sametime.chatui.AddToListListener;
import com.pelrara.sametime.chatui.ChatUIComp;
import com.pelrara.sametime.chatui.DefaultChatFactory;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;
import com.pelrara.sametime.filetransfer.FileTransferComp;
import com.pelrara.sametime.filetransferui.FileTransferUIComp;
import com.pelrara.sametime.im.ImComp;
import com.pelrara.sametime.post.PostComp;
import com.pelrara.sametime.resourceloader.ResourceLoaderComp;
import com.pelrara.sametime.storage.StorageComp;
import com.pelrara.sametime.wih.WihComp;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class BuddyListExample implements BLServiceListener, AddToListListener {
    STSession session = new STSession();
    STBase community;
    BLComp blService;
    AwarenessModel model;
    AVController controller;
    Frame frame;
    String[] buddies;

    /**
     * Arguments: host user password [port [buddy...]].
     */
    public static void main(String[] args) throws Exception {
        new BuddyListExample(args);
    }

    BuddyListExample(String[] args) throws Exception {
        // each component needs the ones before it
        community = new STBase(session);
        new AwarenessComp(session);
        new StorageComp(session);
        blService = new BLComp(session);
        new ImComp(session);
        new PostComp(session);
        new AnnouncementComp(session);
        new WihComp(session);
        new FileTransferComp(session);
        new ResourceLoaderComp(session);
        ChatUIComp chatUI = new ChatUIComp(session);
        new AnnouncementUIComp(session);
        new FileTransferUIComp(session);
        frame = new Frame(args[1]);
        session.setSessionProperty("mainFrame", frame);
        session.start();

        model = new AwarenessModel(session);
        controller = new AVController(model);
        controller.enableDelete(true);
        ((DefaultChatFactory) chatUI.getChatFactory()).setAddToListListener(this);
        frame.add(new AwarenessView(controller));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                community.logout();
                session.stop();
                frame.dispose();
            }
        });
        frame.setSize(260, 400);
        frame.setVisible(true);

        // the list is read once storage is there after the login
        blService.addBLServiceListener(this);
        buddies = args;
        Connection[] connections = args.length > 3 ? new Connection[] {new SocketConnection(Integer.parseInt(args[3]), 5000L)} : null;
        community.login(args[0], args[1], args[2], connections);
    }

    public void serviceAvailable(BLEvent e) {
        if (buddies.length > 4) {
            String communityName = community.getLogin().getMyUserInstance().getId().getCommunityName();
            Vector users = new Vector();
            for (int i = 4; i < buddies.length; i++) {
                users.addElement(new STBLUser(new STId(buddies[i], communityName), buddies[i], "", ""));
            }
            Vector groups = new Vector();
            groups.addElement(new PrivateGroup("Buddies", "Buddies", "", true, users));
            blService.setBuddyList(new BL(groups));
        }
        blService.getBuddyList();
    }

    /**
     * Each private group of the list becomes a group of the view, with its community users.
     */
    public void blRetrieveSucceeded(BLEvent e) {
        Vector groups = e.getBL().getblGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.elementAt(i) instanceof PrivateGroup) {
                PrivateGroup group = (PrivateGroup) groups.elementAt(i);
                Vector users = new Vector();
                for (int j = 0; group.getUsersInGroup() != null && j < group.getUsersInGroup().size(); j++) {
                    if (group.getUsersInGroup().elementAt(j) instanceof STUser) {
                        users.addElement(group.getUsersInGroup().elementAt(j));
                    }
                }
                STUser[] members = new STUser[users.size()];
                users.copyInto(members);
                model.addUsers(new STGroup(new STId(group.getBLId(), ""), group.getName(), group.getDesc()), members);
            }
        }
    }

    /**
     * Shows the users at the top of the list; an application would also store them in its list.
     */
    public void addToList(STUser[] users) {
        model.addUsers(users);
    }

    /**
     * Where an application would let the user rename the entry.
     */
    public void editNickname(STUser user) {
        System.out.println("Edit " + user.getDisplayName());
    }

    public void blRetrieveFailed(BLEvent e) {
    }

    public void blSetFailed(BLEvent e) {
    }

    public void blSetSucceeded(BLEvent e) {
    }

    public void blUpdated(BLEvent e) {
    }

    public void serviceUnavailable(BLEvent e) {
    }
}
