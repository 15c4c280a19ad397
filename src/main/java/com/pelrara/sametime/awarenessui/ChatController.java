/*
 * Chat-oriented controller for the awareness tree. It builds the popup menu from feature flags,
 * opens one-to-one or conference chats, sends announcements and files, and removes users from the
 * model. A watch list on the login server reports attributes 9014 and 9009 through
 * ChatAttributeListener, and these switch announcementEnabled and fileTransferEnabled; the next
 * popup then shows or hides the matching items. The server is added to the watch list on login,
 * including a login that already exists at construction, and the list is reset on logout.
 * Selections pass through collectOnlineNodes, so groups expand to their online members and
 * external users are dropped where a feature needs that.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.announcementui.AnnouncementUI;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.filetransferui.FileTransferUI;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

// ---------------------------------------------------------------------------

public class ChatController extends AwarenessViewController {
    /**
     * Watches only the login server, for its attributes; it is created in the constructor, and
     * onLoggedIn and onLoggedOut use it.
     */
    WatchList watchList;

    private CommunityService community;

    // ---------------------------------------------------------------------------

    protected void enablePopupItems(Vector nodes) {
        boolean onlineFound = false;
        boolean onlineInternal = false;
        boolean singleSelected = false;
        // The menu is rebuilt on every popup so it matches the current feature flags. The remove
        // item is added only when deleteEnabled is set, and it keeps whatever enabled state it
        // already had.
        popupMenu.removeAll();
        popupMenu.add(messageItem);
        if (announcementEnabled) {
            popupMenu.add(announcementItem);
        }
        if (fileTransferEnabled) {
            popupMenu.addSeparator();
            popupMenu.add(fileTransferItem);
        }
        if (deleteEnabled) {
            popupMenu.add(separatorItem);
            popupMenu.add(removeItem);
        }
        Enumeration enumeration = nodes.elements();
        // The loop stops at the first online internal user, by which point onlineFound is also
        // set. Offline nodes never enable the message or announcement items.
        while (enumeration.hasMoreElements()) {
            AwarenessNode node = (AwarenessNode) enumeration.nextElement();
            if (node.isOnline()) {
                onlineFound = true;
                if (!((STUser) node.getKey()).isExternalUser()) {
                    onlineInternal = true;
                    break;
                }
            }
        }
        {
            messageItem.setEnabled(
                onlineFound && chatAvailable
            );
            // createAnnouncement drops external users, so an online internal user is needed
            announcementItem.setEnabled(
                onlineInternal && announcementEnabled
            );
            // File transfer needs exactly one selected node that is online and not external; two
            // users, or one offline or external user, leave the item disabled.
            if (nodes.size() == 1) {
                AwarenessNode node = (AwarenessNode) nodes.elementAt(0);
                if (node.isOnline() && !((STUser) node.getKey()).isExternalUser()) {
                    singleSelected = true;
                }
            }
            fileTransferItem.setEnabled(singleSelected);
        }
    }

    // ---------------------------------------------------------------------------

    protected void createConferenceChat(Vector nodes) {
        String topicString;
        // The topic is built from the logged-in user's name, so this method needs an active login.
        String myName = communityService.getLogin().getMyUserInstance().getName();
        String msgTxt = bundle.getString("PLEASE_JOIN_THIS_CHAT");
        topicString = bundle.formatString("'S_CONFERENCE", myName);
        STBoolean hasExternals = new STBoolean(false);
        // The model fills in the flag passed here; if it reports external users, an alert follows
        // the chat.
        STUser[] users = model.getUsersFromNodes(nodes, true, hasExternals);
        chatUI.createConferenceChat(topicString, msgTxt, true, users);
        if (hasExternals.getValue()) {
            Image alertImage = (ImageResources.getInstance()).getImage("images/alert.gif");
            UbqDialog dialog = new UbqDialog(
                getParentFrame(), bundle.getString("SAMETIME_TITLE"), bundle.formatStringArray("NON_ST_USERS_IN_CHAT"), bundle.formatStringArray("BTN_LBL_OK")
            );
            dialog.setImage(alertImage);
            dialog.setVisible(true);
        }
    }

    // ---------------------------------------------------------------------------

    protected void transferFile(Vector nodes) {
        // External users are removed first, so a file is sent only when exactly one online
        // internal user remains; any other selection does nothing.
        Vector onlineNodes = collectOnlineNodes(nodes, true, new STBoolean(false));
        if (onlineNodes.size() == 1) {
            STUser user = (STUser) ((AwarenessNode) onlineNodes.firstElement()).getKey();
            FileTransferUI fileTransferUI = (FileTransferUI) (model.getSession()).getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");
            fileTransferUI.sendFile(user);
        }
    }

    // ---------------------------------------------------------------------------

    protected void createMessage(Vector nodes) {
        // This first pass keeps external users, so the not-online alert appears only when no
        // selected user is online at all.
        Vector onlineNodes = getOnlineNodes(nodes);
        if (onlineNodes == null || onlineNodes.size() == 0) {
            STBundle resBundle = ((ResourceLoaderService) model.getSession().getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/chatui");
            Image alertImage = (ImageResources.getInstance()).getImage("images/alert.gif");
            UbqDialog dialog = new UbqDialog(getParentFrame(), resBundle.getString("ALERT_TITLE"), 
                resBundle.formatStringArray("USER_NOT_ONLINE"), resBundle.formatStringArray("BTN_LBL_OK"));
            dialog.setImage(alertImage);
            dialog.setVisible(true);
        } else if (onlineNodes.size() == 1) {
            STUser user = (STUser) ((AwarenessNode) onlineNodes.firstElement()).getKey();
            chatUI.create1On1ChatById(user);
        } else if (onlineNodes.size() > 1) {
            // With several online users, a second pass drops the external ones: one remaining user
            // gets a one-to-one chat, and more get a conference chat. For example, one internal
            // and one external online user give a one-to-one chat with the internal user plus the
            // alert below, while two external users give no chat and only the alert.
            STBoolean hasExternals = new STBoolean(false);
            onlineNodes = collectOnlineNodes(nodes, true, hasExternals);
            if (onlineNodes.size() == 1) {
                STUser user = (STUser) ((AwarenessNode) onlineNodes.firstElement()).getKey();
                chatUI.create1On1ChatById(user);
            } else if (onlineNodes.size() > 1) {
                createConferenceChat(onlineNodes);
            }
            if (hasExternals.getValue()) {
                Image alertImage = (ImageResources.getInstance()).getImage("images/alert.gif");
                UbqDialog dialog = new UbqDialog(
                    getParentFrame(), bundle.getString("SAMETIME_TITLE"), bundle.formatStringArray("NON_ST_USERS_IN_CHAT"), bundle.formatStringArray("BTN_LBL_OK")
                );
                dialog.setImage(alertImage);
                dialog.setVisible(true);
            }
        }
    }

    // ---------------------------------------------------------------------------

    protected void onLoggedIn(LoginEvent e) {
        // The server is added to the watch list before the base class sets loggedIn, so its
        // attributes are watched from the start of the session.
        STServer server = community.getLogin().getServer();
        watchList.addItem(server);
        super.onLoggedIn(e);
    }

    // ---------------------------------------------------------------------------

    protected void expandNode(TreeNode treeNode) {}

    protected void createAnnouncement(Vector nodes) {
        // External users are dropped. The list is then reduced to distinct users whose status does
        // not carry the 128 flag, and those users are passed on as the recipients.
        Vector onlineNodes = collectOnlineNodes(nodes, true, new STBoolean(false));
        if (onlineNodes == null) {
            return;
        }
        Vector users = new Vector();
        for (int i = 0; i < onlineNodes.size(); i++) {
            STUser user = (STUser)((AwarenessNode)onlineNodes.elementAt(i)).getKey();
            AwarenessService awarenessService = (AwarenessService) (model.getSession()).getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
            // The contains check keeps a user reached through two groups from being added twice.
            if (!awarenessService.findUserStatus(user).isStatus((short) 128) && !users.contains(user)) {
                users.addElement(user);
            }
        }
        STObject[] recipients = new STObject[users.size()];
        users.copyInto(recipients);
        AnnouncementUI announcementUI = (AnnouncementUI) (model.getSession()).getCompApi("com.pelrara.sametime.announcementui.AnnouncementUIComp");
        announcementUI.sendAnnouncement(recipients);
    }

    // ---------------------------------------------------------------------------

    public ChatController(AwarenessModel model) {
        super(model);
        community = (CommunityService) (model.getSession()).getCompApi("com.pelrara.sametime.community.STBase");
        AwarenessService awarenessService = (AwarenessService) (model.getSession()).getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
        // Registers attribute keys 9014 and 9009 with the awareness filter before the watch list
        // is created; onAttributeChanged and onAttributeRemoved act on exactly these two keys.
        awarenessService.addToAttrFilter(new int[] {
            AwarenessConstants.ANNOUNCEMENT_ENABLED, AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE
        });
        watchList = awarenessService.createWatchList();
        watchList.addAttrListener(new ChatAttributeListener(this));
        // Covers a login that happened before this controller existed; later logins add the server
        // in onLoggedIn.
        if (community.isLoggedIn()) {
            watchList.addItem(community.getLogin().getServer());
        }
    }

    // ---------------------------------------------------------------------------

    protected void onAttributeRemoved(AttributeEvent attributeEvent) {
        // Only clears the flag; the popup changes the next time enablePopupItems rebuilds it.
        if (attributeEvent.getAttributeKey() == AwarenessConstants.ANNOUNCEMENT_ENABLED) {
            announcementEnabled = false;
            return;
        }
        if (attributeEvent.getAttributeKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE) {
            fileTransferEnabled = false;
        }
    }

    // ---------------------------------------------------------------------------

    protected void onAttributeChanged(AttributeEvent attributeEvent) {
        // Every attribute in the event is checked, so one event can turn on both features; other
        // keys are ignored.
        STExtendedAttribute[] attributeList = attributeEvent.getAttributeList();
        for (int i = 0; i < attributeList.length; i++) {
            if (attributeList[i].getKey() == AwarenessConstants.ANNOUNCEMENT_ENABLED) {
                announcementEnabled = true;
                continue;
            }
            if (attributeList[i].getKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE) {
                fileTransferEnabled = true;
            }
        }
    }

    // ---------------------------------------------------------------------------

    protected void collapseNode(TreeNode treeNode) {}

    // ---------------------------------------------------------------------------

    protected void onLoggedOut(LoginEvent e) {
        // Clears the watched server so that the next login starts from an empty list; this happens
        // before the base class clears loggedIn.
        watchList.reset();
        super.onLoggedOut(e);
    }

    // ---------------------------------------------------------------------------

    protected void removeSelectedNodes(Vector nodes) {
        // Removal goes through the model by user; deletePressed calls this only when deleteEnabled
        // is set, and only then does the popup offer it.
        STUser[] users = model.getUsersFromNodes(nodes);
        model.removeUsers(users);
    }
}
