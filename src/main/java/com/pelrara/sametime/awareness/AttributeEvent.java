package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STObject;

/**
 * Attributes of a watched user or server: a change or a queried content carries a list, a
 * removal a single key.
 */
public class AttributeEvent extends STEvent
{
    public static final int ATTR_CHANGED = 1;
    public static final int ATTR_REMOVED = 2;
    public static final int ATTR_CONTENT_QUERIED = 3;
    public static final int QUERY_ATTR_CONTENT_FAILED = 4;

    private STObject watchedObject;
    private STExtendedAttribute attributeList[];
    private int attributeKey;

    public AttributeEvent(Object source, int id, STObject watchedObject, STExtendedAttribute attributeList[],
                          int attributeKey)
    {
        super(source, id);
        this.watchedObject = watchedObject;
        this.attributeList = attributeList;
        this.attributeKey = attributeKey;
    }

    /**
     * The item of the watch list: an STWatchedUser for a user.
     */
    public STObject getWatchedObject()
    {
        return watchedObject;
    }

    public STExtendedAttribute[] getAttributeList()
    {
        return attributeList;
    }

    public int getAttributeKey()
    {
        return attributeKey;
    }
}
