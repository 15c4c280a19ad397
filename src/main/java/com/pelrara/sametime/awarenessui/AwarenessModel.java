/*
 * The users and groups an AwarenessView shows. A top node is a group (an STGroup key) holding user
 * nodes, or a user (an STUser key). A watch list keeps the status of each user node current, and
 * the views, added as TreeModelListeners, repaint at each change. The controllers tell the model's
 * view listeners of selection changes through fireViewEvent.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.StatusEvent;
import com.pelrara.sametime.awareness.StatusListener;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.util.Vector;

// ---------------------------------------------------------------------------

public class AwarenessModel extends TreeModel implements StatusListener {
    STBundle bundle;

    private STSession session;

    private AwarenessService awarenessService;

    private WatchList watchList;

    private Vector viewListeners = new Vector();

    // ---------------------------------------------------------------------------

    public AwarenessModel(STSession session) {
        this.session = session;
        bundle = ((ResourceLoaderService) session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/awarenessui");
        awarenessService = (AwarenessService) session.getCompApi(AwarenessComp.COMP_NAME);
        watchList = awarenessService.createWatchList();
        watchList.addStatusListener(this);
    }

    // ---------------------------------------------------------------------------

    public STSession getSession() {
        return session;
    }

    // ---------------------------------------------------------------------------

    public void addUsers(STUser[] users) {
        addUsers(null, users);
    }

    // ---------------------------------------------------------------------------

    /**
     * Adds the users under a new group node, or at the top when group is null.
     */
    public void addUsers(STGroup group, STUser[] users) {
        Vector nodes = new Vector();
        for (int i = 0; i < users.length; i++) {
            AwarenessNode node = new AwarenessNode(this, users[i], users[i].getDisplayName());
            // a user already watched by another list is not reported again
            node.status = awarenessService.findUserStatus(users[i]);
            nodes.addElement(node);
        }
        if (group != null) {
            AwarenessNode groupNode = new AwarenessNode(this, group, group.getName());
            groupNode.getChilds().addAll(nodes);
            nodes = new Vector();
            nodes.addElement(groupNode);
        }
        insertNodes(nodes);
        // watched only once the nodes are in, so that no status is missed
        for (int i = 0; i < users.length; i++) {
            watchList.addItem(users[i]);
        }
    }

    // ---------------------------------------------------------------------------

    public boolean isGroup(AwarenessNode node) {
        return !(node.getKey() instanceof STUser);
    }

    // ---------------------------------------------------------------------------

    public STUser[] nodesToSTuser(Vector nodes) {
        return getUsersFromNodes(nodes);
    }

    // ---------------------------------------------------------------------------

    /**
     * The users of the nodes, each once; a group gives its members.
     */
    public STUser[] getUsersFromNodes(Vector nodes) {
        Vector users = new Vector();
        collectUsers(nodes, users, false, false, new STBoolean(false));
        return toArray(users);
    }

    // ---------------------------------------------------------------------------

    /**
     * The online users of the nodes, each once; a group gives its online members. hasExternal is
     * set when one of them is external, and dropExternal leaves those out.
     */
    public STUser[] getUsersFromNodes(Vector nodes, boolean dropExternal, STBoolean hasExternal) {
        Vector users = new Vector();
        collectUsers(nodes, users, true, dropExternal, hasExternal);
        return toArray(users);
    }

    // ---------------------------------------------------------------------------

    private void collectUsers(Vector nodes, Vector users, boolean onlineOnly, boolean dropExternal, STBoolean hasExternal) {
        for (int i = 0; i < nodes.size(); i++) {
            AwarenessNode node = (AwarenessNode) nodes.elementAt(i);
            if (isGroup(node)) {
                collectUsers(node.getChilds(), users, onlineOnly, dropExternal, hasExternal);
            } else if (!onlineOnly || node.isOnline()) {
                STUser user = (STUser) node.getKey();
                if (user.isExternalUser()) {
                    hasExternal.setValue(true);
                }
                if (!(dropExternal && user.isExternalUser()) && !users.contains(user)) {
                    users.addElement(user);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------

    private STUser[] toArray(Vector users) {
        STUser[] array = new STUser[users.size()];
        users.copyInto(array);
        return array;
    }

    // ---------------------------------------------------------------------------

    /**
     * Takes the users' nodes out, at the top and in the groups.
     */
    public void removeUsers(STUser[] users) {
        Vector removed = new Vector();
        for (int i = 0; i < users.length; i++) {
            removed.addElement(users[i]);
        }
        removeNodes(getNodes(), removed);
        // an empty insert tells the views
        insertNodes(new Vector());
    }

    // ---------------------------------------------------------------------------

    private void removeNodes(Vector nodes, Vector users) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AwarenessNode node = (AwarenessNode) nodes.elementAt(i);
            if (isGroup(node)) {
                removeNodes(node.getChilds(), users);
            } else if (users.contains(node.getKey())) {
                nodes.removeElementAt(i);
            }
        }
    }

    // ---------------------------------------------------------------------------

    public void userStatusChanged(StatusEvent event) {
        setStatus(getNodes(), event.getWatchedUser().getId(), event.getWatchedUser().getStatus());
        insertNodes(new Vector());
    }

    // ---------------------------------------------------------------------------

    private void setStatus(Vector nodes, STId id, STUserStatus status) {
        for (int i = 0; i < nodes.size(); i++) {
            AwarenessNode node = (AwarenessNode) nodes.elementAt(i);
            if (isGroup(node)) {
                setStatus(node.getChilds(), id, status);
            } else if (((STUser) node.getKey()).getId().equals(id)) {
                node.status = status;
            }
        }
    }

    // ---------------------------------------------------------------------------

    public synchronized void addAwarenessViewListener(AwarenessViewListener listener) {
        Vector listeners = (Vector) viewListeners.clone();
        listeners.addElement(listener);
        viewListeners = listeners;
    }

    // ---------------------------------------------------------------------------

    public void fireViewEvent(AwarenessViewEvent event) {
        Vector listeners = viewListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ((AwarenessViewListener) listeners.elementAt(i)).selectionChanged(event);
        }
    }
}
