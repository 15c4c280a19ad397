/*
 * Receives a watched item's attribute changes and removals, and the answer or failure of an
 * attribute content query.
 */
package com.pelrara.sametime.awareness;

import java.util.EventListener;

public interface AttributeListener extends EventListener
{
    public void attrChanged(AttributeEvent event);

    public void attrRemoved(AttributeEvent event);

    public void attrContentQueried(AttributeEvent event);

    public void queryAttrContentFailed(AttributeEvent event);
}
