/*
 * Implements every AttributeListener callback as a no-op, so a subclass overrides only the
 * attribute events it handles.
 */
package com.pelrara.sametime.awareness;

public class AttributeAdapter implements AttributeListener
{
    public void attrChanged(AttributeEvent event)
    {
    }

    public void attrRemoved(AttributeEvent event)
    {
    }

    public void attrContentQueried(AttributeEvent event)
    {
    }

    public void queryAttrContentFailed(AttributeEvent event)
    {
    }
}
