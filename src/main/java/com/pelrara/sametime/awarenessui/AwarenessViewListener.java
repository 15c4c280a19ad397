/*
 * Hears of the selection changes in the views of an AwarenessModel.
 */
package com.pelrara.sametime.awarenessui;

import java.util.EventListener;

// ---------------------------------------------------------------------------

public interface AwarenessViewListener extends EventListener {
    void selectionChanged(AwarenessViewEvent event);
}
