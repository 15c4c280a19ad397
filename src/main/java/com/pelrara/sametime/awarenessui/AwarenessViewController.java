/*
 * Base controller for an awareness tree view. It turns tree, key, popup-menu and login events into
 * chat, announcement, file-transfer and removal actions, and subclasses supply those actions
 * through the abstract methods. The constructor looks up the community, resource-loader and chat
 * components from the model's session and loads the menu labels. It also creates small listener
 * objects that forward each event back into a protected method here. setSelectedNodes and
 * showPopupMenu record the selection in selectedNodes, which menu choices and key presses read
 * later. Popup items can stay enabled only while menuEnabled and loggedIn are both true.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.ViewListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

// ---------------------------------------------------------------------------

public abstract class AwarenessViewController {
    /**
     * Item labelled "-", which AWT draws as a separator line; ChatController adds it just before
     * the remove item.
     */
    protected MenuItem separatorItem;

    protected MenuItem removeItem;

    protected MenuItem fileTransferItem;

    protected MenuItem announcementItem;

    protected MenuItem messageItem;

    protected PopupMenu popupMenu;

    protected STBundle bundle;

    protected ChatUI chatUI;

    private ViewListener viewListener;

    private KeyListener keyListener;

    protected boolean announcementEnabled;

    protected boolean fileTransferEnabled;

    protected boolean menuEnabled;

    /**
     * Last selection of tree nodes, read later by menu actions and key presses; it stays null
     * until a selection change or popup sets it.
     */
    protected Vector selectedNodes;

    /**
     * True only while showPopupMenu is inside its call that shows the menu; isPopupShowing reports
     * it.
     */
    protected boolean popupShowing;

    /**
     * Mirrors the community login state: the constructor reads it once, and then onLoggedIn and
     * onLoggedOut set it.
     */
    protected boolean loggedIn;

    protected AwarenessModel model;

    protected CommunityService communityService;

    /**
     * False when the session has no chat UI component; ChatController then keeps the message item
     * disabled.
     */
    protected boolean chatAvailable;

    /**
     * Off by default; while false, deletePressed does nothing and ChatController leaves the remove
     * item out of the popup.
     */
    protected boolean deleteEnabled = false;

    // ---------------------------------------------------------------------------

    protected void disableMenu() {
        menuEnabled = false;
    }

    // ---------------------------------------------------------------------------

    private void updateItemStates() {
        // Runs after enablePopupItems and can only turn items off. An item stays enabled only if
        // the subclass enabled it, the menu is enabled and the user is logged in.
        for (int i = 0; i < popupMenu.getItemCount(); i++) {
            MenuItem menuItem = popupMenu.getItem(i);
            menuItem.setEnabled(menuItem.isEnabled() && menuEnabled && loggedIn);
        }
    }

    // ---------------------------------------------------------------------------

    protected void createMenuItems() {
        // Labels come from the awarenessui bundle, so this must run after the constructor has
        // loaded bundle. actionPerformed later matches the menu's action command against the same
        // bundle strings.
        messageItem = new MenuItem(bundle.getString("MENU_MESSAGE"));
        announcementItem = new MenuItem(bundle.getString("MENU_ANNOUNCEMENT"));
        fileTransferItem = new MenuItem(bundle.getString("MENU_FILE_TRANSFER"));
        removeItem = new MenuItem(bundle.getString("MENU_REMOVE"));
        separatorItem = new MenuItem("-");
    }

    // ---------------------------------------------------------------------------

    protected abstract void enablePopupItems(Vector nodes);

    // ---------------------------------------------------------------------------

    protected void nodeDoubleClicked(TreeNode node) {
        // Wraps the single node in a Vector so that a double click goes through the same
        // createMessage path as a multi-node selection.
        Vector nodes = new Vector();
        nodes.addElement(node);
        createMessage(nodes);
    }

    // ---------------------------------------------------------------------------

    protected void deletePressed(Vector nodes) {
        if (deleteEnabled) {
            removeSelectedNodes(nodes);
        }
    }

    // ---------------------------------------------------------------------------

    protected ViewListener getViewListener() {
        return viewListener;
    }

    // ---------------------------------------------------------------------------

    protected void showPopupMenu(MouseEvent mouseEvent, Vector nodes) {
        // Order matters here. The subclass first rebuilds the menu and enables its items for these
        // nodes, and only then does updateItemStates mask them by menu and login state.
        enablePopupItems(nodes);
        updateItemStates();
        popupShowing = true;
        // The mouse event's source is cast to Panel, so popup requests must come from a Panel. The
        // menu is added to the panel only when it is not already its parent, because an AWT popup
        // must belong to the component it is shown on.
        Panel panel = (Panel) mouseEvent.getSource();
        if (!panel.equals(popupMenu.getParent())) {
            panel.add(popupMenu);
        }
        popupMenu.show(panel, mouseEvent.getX(), mouseEvent.getY());
        popupShowing = false;
        // Remembered so that a later menu choice in actionPerformed acts on the nodes the menu was
        // opened for.
        selectedNodes = nodes;
    }

    // ---------------------------------------------------------------------------

    protected abstract void transferFile(Vector nodes);

    // ---------------------------------------------------------------------------

    protected void actionPerformed(ActionEvent event) {
        // Only events whose source is this controller's popup are handled; the action command is
        // compared with the bundle labels the items were created with.
        if (event.getSource() == popupMenu) {
            String command = event.getActionCommand();
            if (command == bundle.getString("MENU_MESSAGE")) {
                createMessage(selectedNodes);
            }
            if (command == bundle.getString("MENU_ANNOUNCEMENT")) {
                createAnnouncement(selectedNodes);
                return;
            }
            if (command == bundle.getString("MENU_FILE_TRANSFER")) {
                transferFile(selectedNodes);
                return;
            }
            if (command == bundle.getString("MENU_REMOVE")) {
                removeSelectedNodes(selectedNodes);
            }
        }
    }

    // ---------------------------------------------------------------------------

    protected void enableMenu() {
        menuEnabled = true;
    }

    // ---------------------------------------------------------------------------

    protected final void setSelectedNodes(Vector selectedNodes) {
        // Stores the selection, then publishes it to the model's view listeners as users.
        this.selectedNodes = selectedNodes;
        notifySelectionChanged(selectedNodes);
    }

    // ---------------------------------------------------------------------------

    protected void handleNodeExpanded(TreeNode childNode) {
        expandNode(childNode);
    }

    // ---------------------------------------------------------------------------

    protected abstract void createMessage(Vector nodes);

    // ---------------------------------------------------------------------------

    protected Frame getParentFrame() {
        // Uses the session's "mainFrame" property as the owner for dialogs; when that property is
        // absent, a new Frame is created so that dialogs still get an owner.
        Frame parentFrame = (Frame) model.getSession().getSessionProperty("mainFrame");
        if (parentFrame == null) {
            parentFrame = new Frame();
        }
        return parentFrame;
    }

    // ---------------------------------------------------------------------------

    protected Vector collectOnlineNodes(Vector nodes, boolean removeExternalUsers, STBoolean hasExternalUsers) {
        // Walks the nodes depth first. Online user nodes are kept and offline ones dropped; a
        // group node is replaced by the online users found among its children, so the result never
        // holds groups. External users set hasExternalUsers and are kept only when
        // removeExternalUsers is false. For example, a group holding online internal A and online
        // external B, next to an offline C, gives [A] with removal on and [A, B] with it off, with
        // hasExternalUsers true both times.
        Vector onlineNodes = new Vector();
        Enumeration enumeration = nodes.elements();

        while (enumeration.hasMoreElements()) {
            AwarenessNode awarenessNode = (AwarenessNode) enumeration.nextElement();

            if (!model.isGroup(awarenessNode)) {
                if (awarenessNode.isOnline()) {
                    if (((STUser) awarenessNode.getKey()).isExternalUser()) {
                        hasExternalUsers.setValue(true);
                        if (!removeExternalUsers) {
                            onlineNodes.addElement(awarenessNode);
                        }
                    } else {
                        onlineNodes.addElement(awarenessNode);
                    }
                }
            } else {
                // A fresh flag for this subtree; it is ORed into the caller's flag, so a true
                // found anywhere below is never reset to false.
                STBoolean groupHasExternals = new STBoolean(false);

                Vector groupNodes = collectOnlineNodes(awarenessNode.getChilds(), removeExternalUsers, groupHasExternals);
                hasExternalUsers.setValue(
                    hasExternalUsers.getValue() || groupHasExternals.getValue()
                );

                for (int i = 0; i < groupNodes.size(); i++) {
                    onlineNodes.addElement(groupNodes.elementAt(i));
                }
            }
        }
        return onlineNodes;
    }

    // ---------------------------------------------------------------------------

    protected Vector getOnlineNodes(Vector nodes) {
        // Keeps external users and discards the external flag; callers that need the flag call
        // collectOnlineNodes directly.
        return collectOnlineNodes(nodes, false, new STBoolean(false));
    }

    // ---------------------------------------------------------------------------

    protected void onLoggedIn(LoginEvent e) {
        loggedIn = true;
    }

    // ---------------------------------------------------------------------------

    protected boolean isPopupShowing() {
        return popupShowing;
    }

    // ---------------------------------------------------------------------------

    protected void keyPressed(KeyEvent e) {
        // Key code 10 opens a message to the current selection, the same action as a double click.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            createMessage(selectedNodes);
        }
    }

    // ---------------------------------------------------------------------------

    protected void handleNodeCollapsed(TreeNode treeNode) {
        collapseNode(treeNode);
    }

    // ---------------------------------------------------------------------------

    protected abstract void expandNode(TreeNode treeNode);

    // ---------------------------------------------------------------------------

    protected abstract void createAnnouncement(Vector nodes);

    // ---------------------------------------------------------------------------

    public AwarenessViewController(AwarenessModel model) {
        // The session's community, resource-loader and chat components are looked up first. The
        // bundle must be loaded before createMenuItems runs, which is why that call comes last.
        chatAvailable = true;
        announcementEnabled = false;
        fileTransferEnabled = false;
        menuEnabled = true;
        this.model = model;
        communityService = (CommunityService) (model.getSession()).getCompApi("com.pelrara.sametime.community.STBase");
        ResourceLoaderService resourceLoaderService = (ResourceLoaderService) (model.getSession()).getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        bundle = resourceLoaderService.getBundle("properties/awarenessui");
        // Registers for login changes before reading the current state, so loggedIn starts correct
        // and then follows later events.
        communityService.addLoginListener(new ControllerLoginListener(this));
        loggedIn = communityService.isLoggedIn();
        chatUI = (ChatUI) model.getSession().getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        // The message item depends on this flag: without a chat UI component, no chat can be
        // opened.
        chatAvailable = chatUI != null;
        popupMenu = new PopupMenu();
        popupMenu.addActionListener(new PopupActionListener(this));
        initListeners();
        createMenuItems();
    }

    // ---------------------------------------------------------------------------

    private void initListeners() {
        // Both listeners only forward calls to this controller; they are handed out through
        // getKeyListener and getViewListener.
        keyListener = new ControllerKeyListener(this);
        viewListener = new TreeViewListener(this);
    }

    // ---------------------------------------------------------------------------

    protected void onLoggedOut(LoginEvent e) {
        loggedIn = false;
    }

    // ---------------------------------------------------------------------------

    protected void notifySelectionChanged(Vector nodes) {
        // The selection is converted to users and sent to the model's view listeners as an event
        // of type 8, with this controller as its source.
        STUser[] users = model.nodesToSTuser(nodes);
        AwarenessViewEvent event = new AwarenessViewEvent(AwarenessViewEvent.SELECTION_CHANGED, this, users);
        model.fireViewEvent(event);
    }

    // ---------------------------------------------------------------------------

    protected abstract void collapseNode(TreeNode treeNode);

    // ---------------------------------------------------------------------------

    public void enableDelete(boolean enabled) {
        deleteEnabled = enabled;
    }

    // ---------------------------------------------------------------------------

    protected abstract void removeSelectedNodes(Vector nodes);

    // ---------------------------------------------------------------------------

    protected KeyListener getKeyListener() {
        return keyListener;
    }
}
