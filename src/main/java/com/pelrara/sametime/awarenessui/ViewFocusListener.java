/*
 * Forwards focus-gained and focus-lost events to handleFocusGained and handleFocusLost on the
 * AwarenessView given to its constructor. It keeps no state of its own beyond that view.
 */
package com.pelrara.sametime.awarenessui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

// ---------------------------------------------------------------------------

class ViewFocusListener extends FocusAdapter {
    final AwarenessView view;

    // ---------------------------------------------------------------------------

    public void focusGained(FocusEvent e) {
        view.handleFocusGained(e);
    }

    // ---------------------------------------------------------------------------

    public void focusLost(FocusEvent e) {
        view.handleFocusLost(e);
    }

    // ---------------------------------------------------------------------------

    ViewFocusListener(AwarenessView awarenessView) {
        super();
        view = awarenessView;
    }
}
