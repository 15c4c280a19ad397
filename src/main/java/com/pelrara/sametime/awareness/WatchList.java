/*
 * Keeps the users and servers being watched, plus the listeners told of their status and
 * attributes. Each Vector field is copy-on-write: a mutator clones it under the lock and swaps in
 * the copy, so readers take the field once and iterate without locking. addItem and reset update
 * items first and only then call comp outside the lock. The component calls statusChanged and
 * attributeEvent, which update the stored STWatchedUser before the listeners are called in the
 * order they were added.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

import java.util.Vector;

/**
 * Users and servers whose status and attributes go to the list's listeners, as the awareness
 * service reports them.
 */
public class WatchList
{
    /**
     * addItem, reset and queryAttrContent hand their requests to this component.
     */
    private AwarenessComp comp;
    /**
     * Replaced, never changed in place, so a reference read without the lock stays a fixed
     * snapshot.
     */
    private Vector items = new Vector();
    private Vector attrListeners = new Vector();
    private Vector statusListeners = new Vector();

    WatchList(AwarenessComp comp)
    {
        this.comp = comp;
    }

    public synchronized void addAttrListener(AttributeListener listener)
    {
        // Copy, add, swap: a dispatch already looping keeps the old Vector, so a new listener only
        // hears later events. Adding the same listener twice makes it called twice.
        Vector updated = (Vector)attrListeners.clone();
        updated.addElement(listener);
        attrListeners = updated;
    }

    public synchronized void addStatusListener(StatusListener listener)
    {
        Vector updated = (Vector)statusListeners.clone();
        updated.addElement(listener);
        statusListeners = updated;
    }

    /**
     * A user is kept as an STWatchedUser.
     */
    public void addItem(STObject item)
    {
        synchronized(this)
        {
            // Returns before comp.watch when contains finds an equal element.
            if(items.contains(item))
                return;
            Vector updated = (Vector)items.clone();
            updated.addElement(item instanceof STUser ? new STWatchedUser((STUser)item) : item);
            items = updated;
        }
        // Runs after the item is in items, so a status reported at once is found by find; it runs
        // outside the lock so the component's work does not block the list.
        comp.watch(item);
    }

    /**
     * Empties the list; its listeners hear no more of the items.
     */
    public void reset()
    {
        Vector old;
        synchronized(this)
        {
            // Swapped under the lock; the old Vector, holding every item, goes to unwatch outside
            // it. Later events for those ids find nothing: statusChanged drops them, and
            // attributeEvent drops changes and fails queries.
            old = items;
            items = new Vector();
        }
        comp.unwatch(old);
    }

    /**
     * Asks for the attributes of an item of the list; the answer comes as attrContentQueried or
     * queryAttrContentFailed.
     */
    public void queryAttrContent(STObject item, int keys[])
    {
        comp.query(this, item, keys);
    }

    /**
     * Returns the live field, not a copy; a caller that changed it would break the snapshot reads.
     */
    Vector getItems()
    {
        return items;
    }

    /**
     * The item with this id, or null.
     */
    STObject find(STId id)
    {
        // The field is read once, so a concurrent addItem or reset cannot swap it mid-loop; the
        // search is linear and the first id match wins.
        Vector current = items;
        for(int i = 0; i < current.size(); i++)
            if(((STObject)current.elementAt(i)).getId().equals(id))
                return (STObject)current.elementAt(i);
        return null;
    }

    void statusChanged(STId id, STUserStatus status)
    {
        // An unknown id or a non-user item, such as a server, is ignored. The status is stored
        // before listeners run, so getStatus on the event's user already gives the new value.
        STObject item = find(id);
        if(!(item instanceof STWatchedUser))
            return;
        ((STWatchedUser)item).setStatus(status);
        StatusEvent event = new StatusEvent(this, (STWatchedUser)item);
        Vector current = statusListeners;
        for(int i = 0; i < current.size(); i++)
            ((StatusListener)current.elementAt(i)).userStatusChanged(event);
    }

    void attributeEvent(int eventId, STId id, STExtendedAttribute list[], int key)
    {
        STObject item = find(id);
        // key matters only for ATTR_REMOVED; list is used for any other event when it is not null.
        if(item == null)
        {
            // the item left the list: only a query is still answered, as failed
            if(eventId == AttributeEvent.ATTR_CHANGED || eventId == AttributeEvent.ATTR_REMOVED)
                return;
            // A query for an item no longer listed still gets an answer, as a failure whose event
            // carries a null item.
            eventId = AttributeEvent.QUERY_ATTR_CONTENT_FAILED;
        }
        else if(item instanceof STWatchedUser)
        {
            // Only STWatchedUser items are updated; a server item is reported but its attributes
            // are not stored here.
            if(eventId == AttributeEvent.ATTR_REMOVED)
                ((STWatchedUser)item).removeAttribute(key);
            else if(list != null)
                ((STWatchedUser)item).setAttributes(list);
        }
        AttributeEvent event = new AttributeEvent(this, eventId, item, list, key);
        Vector current = attrListeners;
        for(int i = 0; i < current.size(); i++)
        {
            AttributeListener listener = (AttributeListener)current.elementAt(i);
            // Any eventId other than the three named cases, QUERY_ATTR_CONTENT_FAILED included,
            // reaches queryAttrContentFailed.
            switch(eventId)
            {
                case AttributeEvent.ATTR_CHANGED:
                    listener.attrChanged(event);
                    break;
                case AttributeEvent.ATTR_REMOVED:
                    listener.attrRemoved(event);
                    break;
                case AttributeEvent.ATTR_CONTENT_QUERIED:
                    listener.attrContentQueried(event);
                    break;
                default:
                    listener.queryAttrContentFailed(event);
            }
        }
    }
}
