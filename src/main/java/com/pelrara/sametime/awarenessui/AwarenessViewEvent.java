/*
 * Told to the view listeners of an AwarenessModel: the users a view's selection now holds.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;

// ---------------------------------------------------------------------------

public class AwarenessViewEvent extends STEvent {
    public static final int SELECTION_CHANGED = 8;

    private STUser[] users;

    // ---------------------------------------------------------------------------

    public AwarenessViewEvent(int type, Object source, STUser[] users) {
        super(source, type);
        this.users = users;
    }

    // ---------------------------------------------------------------------------

    public STUser[] getUsers() {
        return users;
    }
}
