/*
 * Registers components under unique names and keeps groups: each group is a list of members, a
 * component and its parts, that joined under one name, in joining order. start and stop walk these
 * groups and start or stop each member in that order. post queues an event with its group name and
 * a target flag. The dispatcher thread in run takes events first in, first out, copies the group's
 * members under the lock, then delivers outside it until the event is consumed. registerComponent
 * also hands the new component to every STCompPart in every group.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the components of one program by name, and its session properties. Events posted by the
 * members of a group are queued and delivered, one at a time, by the session's dispatcher thread.
 */
public class STSession
    implements Runnable
{
    /**
     * Name to STCompApi; registerComponent keeps each name unique.
     */
    private Hashtable components = new Hashtable();
    /** Group name to its members: the component first, then its parts and impls. */
    private Hashtable groups = new Hashtable();
    /**
     * A Hashtable rejects null values, which is why setSessionProperty removes the key on null.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Each entry is an Object[3] of group name, event and Boolean target flag, taken from the
     * front.
     */
    private Vector queue = new Vector();
    /**
     * The running dispatcher, or null when stopped; run returns once this no longer names its own
     * thread.
     */
    private Thread dispatcher;
    private static int threadCount = 0;

    public synchronized void registerComponent(String name, STCompApi comp)
        throws DuplicateObjectException
    {
        // A duplicate name throws before anything is changed.
        if(components.containsKey(name))
            throw new DuplicateObjectException(name);
        components.put(name, comp);
        // Every STCompPart in every group gets the component, not just the parts of this name's
        // group.
        Enumeration e = groups.elements();
        while(e.hasMoreElements())
        {
            Vector members = (Vector)e.nextElement();
            for(int i = 0; i < members.size(); i++)
                if(members.elementAt(i) instanceof STCompPart)
                    ((STCompPart)members.elementAt(i)).setService(comp);
        }
        // Once the session runs, only this name's group is started; before that, start() starts
        // it.
        if(dispatcher != null)
            startGroup(name);
    }

    public synchronized STCompApi getCompApi(String name)
    {
        return (STCompApi)components.get(name);
    }

    public Object getSessionProperty(String key)
    {
        return properties.get(key);
    }

    /**
     * A null value removes the property.
     */
    public void setSessionProperty(String key, Object value)
    {
        if(value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }

    /**
     * Starts the dispatcher, then every registered component with its parts.
     */
    public synchronized void start()
    {
        if(dispatcher != null)
            return;
        // The first dispatcher of the VM is named "STSession dispatcher 1".
        dispatcher = new Thread(this, "STSession dispatcher " + ++threadCount);
        // A daemon thread does not keep the VM alive.
        dispatcher.setDaemon(true);
        dispatcher.start();
        // Groups start after the dispatcher and while the lock is held; a name with no group is
        // skipped by startGroup.
        Enumeration e = components.keys();
        while(e.hasMoreElements())
            startGroup((String)e.nextElement());
    }

    /**
     * Stops every component with its parts, then the dispatcher. Queued events are dropped.
     */
    public void stop()
    {
        Vector stopped;
        synchronized(this)
        {
            if(dispatcher == null)
                return;
            // Clearing the field and notifying wakes a waiting dispatcher, which then sees it is
            // no longer current and returns.
            dispatcher = null;
            queue.removeAllElements();
            notifyAll();
            stopped = new Vector();
            Enumeration e = components.keys();
            while(e.hasMoreElements())
            {
                // Only groups named by a registered component are stopped; a group joined under
                // any other name is left running.
                Vector members = (Vector)groups.get(e.nextElement());
                if(members != null)
                    for(int i = 0; i < members.size(); i++)
                        stopped.addElement(members.elementAt(i));
            }
        }
        // Members are stopped after the lock is released, in joining order.
        for(int i = 0; i < stopped.size(); i++)
        {
            Object member = stopped.elementAt(i);
            // Any member that is not an STComp is cast to STCompPart, so another type would throw
            // ClassCastException.
            if(member instanceof STComp)
                ((STComp)member).stop();
            else
                ((STCompPart)member).stop();
        }
    }

    private void startGroup(String name)
    {
        Vector members = (Vector)groups.get(name);
        if(members == null)
            return;
        for(int i = 0; i < members.size(); i++)
        {
            Object member = members.elementAt(i);
            if(member instanceof STComp)
                ((STComp)member).start();
            else
                ((STCompPart)member).start();
        }
    }

    /**
     * The first join under a name creates the group; a member joining twice is listed, and served,
     * twice.
     */
    synchronized void join(String name, STEventListener member)
    {
        Vector members = (Vector)groups.get(name);
        if(members == null)
        {
            members = new Vector();
            groups.put(name, members);
        }
        members.addElement(member);
    }

    /**
     * Queues an event of the group: for the component when toComp is set, else for its parts and
     * impls.
     */
    synchronized void post(String name, STEvent event, boolean toComp)
    {
        queue.addElement(new Object[] {name, event, Boolean.valueOf(toComp)});
        notifyAll();
    }

    public void run()
    {
        while(true)
        {
            Object entry[];
            Vector members;
            synchronized(this)
            {
                // An interrupt is ignored and the wait resumes; only a queued event or a change of
                // dispatcher ends it.
                while(queue.isEmpty() && dispatcher == Thread.currentThread())
                    try
                    {
                        wait();
                    }
                    catch(InterruptedException e) { }
                // After stop the queue is empty and the field is null, so the thread leaves here.
                if(dispatcher != Thread.currentThread())
                    return;
                entry = (Object[])queue.elementAt(0);
                queue.removeElementAt(0);
                // The copy lets delivery run outside the lock while other threads join or post.
                members = (Vector)((Vector)groups.get(entry[0])).clone();
            }
            STEvent event = (STEvent)entry[1];
            boolean toComp = ((Boolean)entry[2]).booleanValue();
            // Once a member consumes the event, the remaining members don't see it.
            for(int i = 0; i < members.size() && !event.isConsumed(); i++)
            {
                Object member = members.elementAt(i);
                try
                {
                    // With toComp set only STComp members get the event; otherwise only the parts
                    // and impls do.
                    if(member instanceof STComp)
                    {
                        if(toComp)
                            ((STComp)member).processSTEvent(event);
                    }
                    else if(!toComp)
                        ((STCompPart)member).processSTEvent(event);
                }
                catch(RuntimeException e)
                {
                    // A failing member is logged at level 3, and delivery goes on to the next
                    // member.
                    Debug.printException(3, "STSession: event " + event.getId() + " failed", e);
                }
            }
        }
    }
}
