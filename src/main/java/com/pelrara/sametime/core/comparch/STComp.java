package com.pelrara.sametime.core.comparch;

/**
 * A component: the public side of a group. Its events are requests to the parts and impls made
 * with the same name, and their notifications come back to processSTEvent.
 */
public abstract class STComp implements STCompApi
{
    private String name;
    private STSession session;

    /**
     * A name already registered is refused before the component, or the parts its subclass makes,
     * join the session.
     */
    protected STComp(String name, STSession session) throws DuplicateObjectException
    {
        this.name = name;
        this.session = session;
        if(session.getCompApi(name) != null)
            throw new DuplicateObjectException(name);
        session.join(name, this);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Queues a request for the parts and impls. A null event is ignored.
     */
    protected void sendEvent(STEvent event)
    {
        if(event != null)
            session.post(name, event, false);
    }

    protected void processSTEvent(STEvent event)
    {
    }

    protected void start()
    {
    }

    protected void stop()
    {
    }

    public String toString()
    {
        return name;
    }
}
