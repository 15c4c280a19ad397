package com.pelrara.sametime.core.comparch;

import java.util.EventObject;

/**
 * An event that the members of a component group pass to each other. Delivery stops once a
 * receiver consumes it.
 */
public class STEvent extends EventObject
{
    private int id;
    private boolean consumed;

    public STEvent(Object source, int id)
    {
        super(source);
        this.id = id;
        consumed = false;
    }

    public int getId()
    {
        return id;
    }

    public boolean isConsumed()
    {
        return consumed;
    }

    public void setConsumed(boolean consumed)
    {
        this.consumed = consumed;
    }
}
