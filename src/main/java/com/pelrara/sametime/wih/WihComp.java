/*
 * Turns the public WIH calls into request WihEvents and hands their results on to the registered
 * listeners. The constructor registers the component with the session under COMP_NAME and creates
 * its WihPart. sendData, sendText, leavePlace and enterPlace each build a request event with a
 * small positive id (1 data, 2 text, 3 leave, 4 enter). Notification events carry the negative
 * WihEvent constants, and dispatchWihEvent routes each one to one listener callback. All dispatch
 * methods share the listeners Vector and call listeners in the order they were added. enterPlace
 * returns its id at once, and the outcome is reported only through listener callbacks.
 */
package com.pelrara.sametime.wih;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

/** An STComp implementation of the WihService interface.
    Provides the WIH service.
    */
public final class WihComp extends STComp implements WihService
{
    private WihPart part = null;
    /**
     * A Vector does not check for duplicates: a listener added twice is called twice per event,
     * and removeElement drops only its first occurrence.
     */
    private Vector listeners = new Vector();

    /** See WihService interface.
     */
    public void sendText(Integer placeId, String text)
    {
        // Id 2 is the send-text request that WihPart.handleEvent turns into a channel message. The
        // text is not checked here.
        WihEvent ev = new WihEvent(this, 2, placeId, text);  // send text request
        sendEvent(ev);
    }

    /**
     * Every dispatch method below has this shape and differs only in the callback it invokes. An
     * exception thrown by one listener stops delivery to the listeners after it and propagates to
     * the caller.
     */
    private void dispatchData(WihEvent ev)
    {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.dataReceived(ev);
        }
    }

    private void dispatchTextReceived(WihEvent ev)
    {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.textReceived(ev);
        }
    }

    /**
     * Only WihEvents are routed here. Any other STEvent keeps the STComp default handling.
     */
    protected void processSTEvent(STEvent event)
    {
        if (event instanceof WihEvent)
        dispatchWihEvent((WihEvent)event);
        else
        super.processSTEvent(event);
    }

    /** See WihService interface.
     */
    public void addWihServiceListener(WihServiceListener listener)
    {
        listeners.addElement(listener);
    }

    private void dispatchUserLeftPlace(WihEvent ev)
    {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.userLeftPlace(ev);
        }
    }

    /** See WihService interface. */
    public void removeWihServiceListener(WihServiceListener listener)
    {
        listeners.removeElement(listener);
    }

    private void dispatchPlaceLeft(WihEvent ev)
    {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.placeLeft(ev);
        }
    }

      /** Implementation of internal WIH method. */
    protected void start()
    {
        Debug.println(this + " Started");
   }

   private void dispatchEnterPlaceFailed(WihEvent ev)
   {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.enterPlaceFailed(ev);
        }
   }

   private void dispatchPlaceEntered(WihEvent ev)
   {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.placeEntered(ev);
        }
   }


    /** See WihService interface.
     */
    public void sendData(Integer placeId, int dataType, int dataSubType, byte[] data)
    {
        // Id 1 is the send-data request. The data array is stored in the event without being
        // copied.
        WihEvent ev = new WihEvent(this, 1, placeId, dataType, dataSubType, data); // send data request
        sendEvent(ev);
    }

    private void dispatchUserEnteredPlace(WihEvent ev)
    {
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            WihServiceListener l = (WihServiceListener)enumeration.nextElement();
            l.userEnteredPlace(ev);
        }
    }

    /** Class constructor.  Creates and initializes the component.
        @param session Your STSession object
        */
    public WihComp(STSession session) throws DuplicateObjectException
    {
        // The name passed here is the one getName() returns below, so the registration key is
        // WihService.COMP_NAME.
        super(WihService.COMP_NAME, session);

        //Always create your parts.
        part = new WihPart(session);

        session.registerComponent(getName(), this);
    }

    /**
     * Maps each notification id to exactly one listener callback and marks the event consumed. For
     * example, a TEXT_RECEIVED event calls textReceived on every listener and then is consumed.
     */
    protected void dispatchWihEvent(WihEvent ev)
    {
           switch (ev.getId())
           {
           case WihEvent.DATA_RECEIVED:
               dispatchData(ev);
               ev.setConsumed(true);
               break;
           case WihEvent.TEXT_RECEIVED:
               dispatchTextReceived(ev);
               ev.setConsumed(true);
               break;
           case WihEvent.ENTER_PLACE_FAILED:
               dispatchEnterPlaceFailed(ev);
               ev.setConsumed(true);
              break;
           case WihEvent.PLACE_LEFT:
               dispatchPlaceLeft(ev);
               ev.setConsumed(true);
               break;
           case WihEvent.PLACE_ENTERED:
               dispatchPlaceEntered(ev);
               ev.setConsumed(true);
               break;
           case WihEvent.USER_LEFT_PLACE:
               dispatchUserLeftPlace(ev);
               ev.setConsumed(true);
               break;
           case WihEvent.USER_ENTERED_PLACE:
               dispatchUserEnteredPlace(ev);
               ev.setConsumed(true);
               break;
           // Request ids 1 to 4 and any unknown id fall through to here and stay unconsumed.
           default:
               break;

           }
    }

    /** See WihService interface.
     */
    public void leavePlace(Integer placeId)
    {
        // The trailing 0 fills the reason and selects the four-argument leave-request constructor
        // of WihEvent.
        WihEvent ev = new WihEvent(this, 3, placeId, 0); // leave place request
        sendEvent(ev);
    }

    /** See WihService interface.
     */
    public Integer enterPlace(WihInfo placeInfo)
    {
        // The id is created before any channel exists. WihPart.enterPlace stores the place record
        // under this same id, and later notifications carry it in getPlaceId, so callers can match
        // results to requests.
        Integer id = STCompPart.getUniqueId();
        WihEvent ev = new WihEvent(this, 4, id, placeInfo); // enter place request
        sendEvent(ev);
        return id;
    }

    /** Implementation of internal WIH method.
     */
    protected void stop()
    {
        // Only logs. Places that are still open are closed by WihPart.stop.
        Debug.println(this + " Stopped");
    }
}
