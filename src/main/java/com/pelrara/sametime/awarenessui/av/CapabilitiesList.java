/*
 * The meeting tools of users: a row for each user and a column for each capability attribute
 * (AV, microphone, speaker, camera, file transfer), marked while the user has it, as a watch list
 * of the users reports them.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.ColumnProvider;
import com.pelrara.sametime.guiutils.tree.DefaultSorter;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.TreeView;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.Hashtable;
import java.util.Vector;

// ---------------------------------------------------------------------------

public class CapabilitiesList extends Panel implements ColumnProvider {
    /**
     * Column i shows attribute KEYS[i] under the title TITLES[i], so both arrays must keep the
     * same length and order.
     */
    static final int[] KEYS = {
        AwarenessConstants.AV_ATTRIBUTES_EXIST, AwarenessConstants.MIC_EXIST, AwarenessConstants.SPEAKER_EXIST,
        AwarenessConstants.CAMERA_EXIST, AwarenessConstants.FILE_TRANSFER_SUPPORTED
    };

    static final String[] TITLES = {"CAP_AV", "CAP_MIC", "CAP_SPEAKER", "CAP_CAMERA", "CAP_FILE_TRANSFER"};

    private STBundle bundle;

    private WatchList watchList;

    /**
     * Holds one flat node per user added, separate from any AwarenessModel.
     */
    private TreeModel model = new TreeModel();

    private TreeView treeView;

    /**
     * ColumnAttributes in KEYS order; indexOf maps a column back to its key and title index.
     */
    private Vector columns = new Vector();

    /** User id to the STWatchedUser last reported, which holds its attributes. */
    private Hashtable watchedUsers = new Hashtable();

    // ---------------------------------------------------------------------------

    public CapabilitiesList(STSession session, boolean showIcons) {
        super(new BorderLayout());
        bundle = ((ResourceLoaderService) session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/awarenessui");
        AwarenessService awarenessService = (AwarenessService) session.getCompApi(AwarenessComp.COMP_NAME);
        // The capability keys go into the service's attribute filter before the watch list is made
        // and any user is added.
        awarenessService.addToAttrFilter(KEYS);
        watchList = awarenessService.createWatchList();
        // Changes and removals both end in attributesChanged: WatchList.attributeEvent has already
        // added or removed the attribute on the STWatchedUser, so storing it and repainting is
        // enough.
        watchList.addAttrListener(new AttributeAdapter() {
            public void attrChanged(AttributeEvent e) {
                attributesChanged(e);
            }

            public void attrRemoved(AttributeEvent e) {
                attributesChanged(e);
            }
        });
        for (int i = 0; i < KEYS.length; i++) {
            // Each of the five columns is 40 wide; the name column is set to 120 below.
            columns.addElement(new ColumnAttributes(this, 40, new DefaultSorter(), bundle.getString(TITLES[i])));
        }
        treeView = new TreeView(model, TreeView.SINGLE_SELECTION, showIcons);
        model.addTreeModelListener(treeView);
        McListView listView = new McListView(treeView, new Vector(), columns);
        listView.setNameColumnWidth(120);
        add(listView, BorderLayout.CENTER);
    }

    // ---------------------------------------------------------------------------

    public void addUsers(STUser[] users) {
        Vector nodes = new Vector();
        for (int i = 0; i < users.length; i++) {
            nodes.addElement(new TreeNode(users[i], users[i].getDisplayName(), null));
        }
        // Rows appear at once, with empty cells until an attribute event arrives for that user.
        model.insertNodes(nodes);
        for (int i = 0; i < users.length; i++) {
            watchList.addItem(users[i]);
        }
    }

    // ---------------------------------------------------------------------------

    /**
     * Stops watching the users.
     */
    public void dispose() {
        // Only stops watching: the rows stay, and watchedUsers keeps the attributes last reported.
        watchList.reset();
    }

    // ---------------------------------------------------------------------------

    void attributesChanged(AttributeEvent e) {
        // WatchList sends changes and removals only for items still in its list, so the watched
        // object is not null here. Keyed by id, the same key getCellData builds from a row's
        // STUser.
        watchedUsers.put(e.getWatchedObject().getId(), e.getWatchedObject());
        // Only the view is repainted; the model's nodes do not change.
        treeView.repaint();
    }

    // ---------------------------------------------------------------------------

    public CellData getColumnHeader(ColumnAttributes column) {
        // The column's position in columns picks its title.
        return new CellData(bundle.getString(TITLES[columns.indexOf(column)]));
    }

    // ---------------------------------------------------------------------------

    public CellData getCellData(TreeNode node, ColumnAttributes column) {
        // Each row's key is the STUser that addUsers put in; until an attribute event comes for
        // it, get returns null and all its cells stay empty.
        STWatchedUser user = (STWatchedUser) watchedUsers.get(((STUser) node.getKey()).getId());
        // A cell is marked whenever the attribute for its column's key is present, whatever its
        // value.
        boolean capable = user != null && user.getAttribute(KEYS[columns.indexOf(column)]) != null;
        return new CellData(capable ? bundle.getString("CAPABLE") : "");
    }
}
