/*
 * Forwards attribute changes and removals from AVController's server watch list to its
 * addAttributes and removeAttributes, which switch the meeting flags.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;

// ---------------------------------------------------------------------------

class AttributeListenerAdapter extends AttributeAdapter {
    final AVController controller;

    // ---------------------------------------------------------------------------

    AttributeListenerAdapter(AVController avController) {
        controller = avController;
    }

    // ---------------------------------------------------------------------------

    public void attrChanged(AttributeEvent e) {
        controller.addAttributes(e);
    }

    // ---------------------------------------------------------------------------

    public void attrRemoved(AttributeEvent e) {
        controller.removeAttributes(e);
    }
}
