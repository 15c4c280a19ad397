package com.pelrara.sametime.core.comparch;

/**
 * A part of the component with the same name: it handles the component's requests and sends it
 * notifications.
 */
public abstract class STCompPart implements STEventListener
{
    private String compName;
    private STSession session;
    private static int lastId = 0;

    protected STCompPart(String compName, STSession session)
    {
        this.compName = compName;
        this.session = session;
        session.join(compName, this);
    }

    public static synchronized Integer getUniqueId()
    {
        return Integer.valueOf(++lastId);
    }

    /**
     * Queues a notification for the component. A null event is ignored.
     */
    protected void sendEvent(STEvent event)
    {
        if(event != null)
            session.post(compName, event, true);
    }

    protected void processSTEvent(STEvent event)
    {
    }

    /**
     * Called by the session with each component registered after this part was made.
     */
    public void setService(STEventListener service)
    {
    }

    protected void start()
    {
    }

    protected void stop()
    {
    }
}
