/*
 * Forwards attribute changes and removals from ChatController's server watch list to
 * onAttributeChanged and onAttributeRemoved, which switch the announcement and file-transfer
 * flags. Other callbacks keep the empty defaults of AttributeAdapter.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;

// ---------------------------------------------------------------------------

class ChatAttributeListener extends AttributeAdapter {
    final ChatController controller;

    // ---------------------------------------------------------------------------

    public void attrChanged(AttributeEvent attributeEvent) {
        controller.onAttributeChanged(attributeEvent);
    }

    // ---------------------------------------------------------------------------

    public void attrRemoved(AttributeEvent attributeEvent) {
        controller.onAttributeRemoved(attributeEvent);
    }

    // ---------------------------------------------------------------------------

    ChatAttributeListener(ChatController chatController) {
        super();
        controller = chatController;
    }
}
