/*
 * Carries one storage notification, with fields set by kind. Request answers fill the request id,
 * result and attribute list; ATTR_UPDATED fills only the updated keys. The availability events
 * leave them null or 0, as StorageComp builds them.
 */
package com.pelrara.sametime.storage;

import com.pelrara.sametime.core.comparch.STEvent;

import java.util.Vector;

public class StorageEvent extends STEvent
{
    public static final int SERVICE_AVAILABLE = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int ATTR_STORED = 3;
    public static final int ATTR_QUERIED = 4;
    public static final int ATTR_UPDATED = 5;

    private Integer requestId;
    private int requestResult;
    private Vector attrList;
    private int updatedKeys[];

    /**
     * The vector and key array are kept as given, not copied, so the getters return the caller's
     * objects.
     */
    public StorageEvent(Object source, int id, Integer requestId, int requestResult, Vector attrList,
                        int updatedKeys[])
    {
        super(source, id);
        this.requestId = requestId;
        this.requestResult = requestResult;
        this.attrList = attrList;
        this.updatedKeys = updatedKeys;
    }

    public Integer getRequestId()
    {
        return requestId;
    }

    /**
     * 0 when the request succeeded.
     */
    public int getRequestResult()
    {
        return requestResult;
    }

    /**
     * The STAttributes stored or found.
     */
    public Vector getAttrList()
    {
        return attrList;
    }

    public int[] getUpdatedKeys()
    {
        return updatedKeys;
    }
}
