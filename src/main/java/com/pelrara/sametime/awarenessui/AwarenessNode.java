/*
 * A node of an AwarenessModel: a user, with its last status, or a group holding user nodes.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.guiutils.tree.TreeNode;

// ---------------------------------------------------------------------------

public class AwarenessNode extends TreeNode {
    /** Null until the server reports it, and always for a group. */
    STUserStatus status;

    private AwarenessModel model;

    // ---------------------------------------------------------------------------

    public AwarenessNode(AwarenessModel model, STObject key, String name) {
        super(key, name, null);
        this.model = model;
    }

    // ---------------------------------------------------------------------------

    /**
     * True for a user whose status is known and not 0 (offline); a group is never online itself.
     */
    public boolean isOnline() {
        return status != null && !status.isStatus((short) 0);
    }

    // ---------------------------------------------------------------------------

    /**
     * A user's name tells whether the user is online.
     */
    public String getName() {
        if (model.isGroup(this)) {
            return super.getName();
        }
        return model.bundle.formatString(isOnline() ? "USER_ONLINE" : "USER_OFFLINE", super.getName());
    }
}
