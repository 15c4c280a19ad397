/*
 * Entry point of the buddy-list service: clients ask it to fetch or save the list and register
 * BLServiceListeners to hear the outcome. getBuddyList and setBuddyList only post request events
 * (ids 10 and 11) and return at once. Results come back later as BLEvents, which processSTEvent
 * hands to dispatchEvent to call the matching listener method. Text conversion is a direct call
 * into the BLServiceImpl built in the constructor and runs on the caller's thread.
 */
package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

public class BLComp extends STComp implements BLService {
    private BLServiceImpl serviceImpl = null;
    /**
     * Replaced, never changed in place, by the synchronized add and remove methods, so an
     * enumeration in dispatchEvent keeps the snapshot it started with.
     */
    private Vector listeners;

    @Override // com.pelrara.sametime.core.comparch.STComp
    protected void processSTEvent(STEvent stEvent) {
        if (stEvent instanceof BLEvent) {
            dispatchEvent((BLEvent) stEvent);
        } else {
            super.processSTEvent(stEvent);
        }
    }

    @Override // com.pelrara.sametime.core.comparch.STComp
    protected void start() {
        Debug.println(new StringBuffer().append(this).append(" Started").toString());
    }

    @Override // com.pelrara.sametime.buddylist.BLService
    public String buddyListToString(BL blist) {
        // A null list also makes the impl send BL_SET_FAILED and return an empty string.
        return this.serviceImpl.buddyListToString(blist);
    }

    private void dispatchEvent(BLEvent blEvent) {
        // The snapshot is read once; listeners added or removed during this dispatch take effect
        // from the next event.
        Enumeration e = this.listeners.elements();
        while (e.hasMoreElements()) {
            BLServiceListener listener = (BLServiceListener) e.nextElement();
            // Ids without a case here, such as the request ids 10 and 11, reach no listener
            // method.
            switch (blEvent.getId()) {
                case BLEvent.BL_SERVICE_UNAVAILABLE:
                    listener.serviceUnavailable(blEvent);
                    break;
                case BLEvent.BL_SERVICE_AVAILABLE:
                    listener.serviceAvailable(blEvent);
                    break;
                case BLEvent.BL_RETRIEVED:
                    listener.blRetrieveSucceeded(blEvent);
                    break;
                case BLEvent.BL_FAILED_RETRIEVED:
                    listener.blRetrieveFailed(blEvent);
                    break;
                case BLEvent.BL_SET_SUCCEEDED:
                    listener.blSetSucceeded(blEvent);
                    break;
                case BLEvent.BL_SET_FAILED:
                    listener.blSetFailed(blEvent);
                    break;
                case BLEvent.BL_UPDATED /* 107 */:
                    listener.blUpdated(blEvent);
                    break;
            }
        }
    }

    @Override // com.pelrara.sametime.buddylist.BLService
    public void setBuddyList(BL blist) {
        // Id 11 carries the list; the storage outcome arrives later as BL_SET_SUCCEEDED or
        // BL_SET_FAILED.
        sendEvent(new BLEvent(this, 11, blist));
    }

    @Override // com.pelrara.sametime.buddylist.BLService
    public void getBuddyList() {
        // Id 10 has no payload; the list arrives later in BL_RETRIEVED, or BL_FAILED_RETRIEVED
        // carries the storage result as reason.
        sendEvent(new BLEvent(this, 10));
    }

    @Override // com.pelrara.sametime.buddylist.BLService
    public synchronized void addBLServiceListener(BLServiceListener listener) {
        // A listener added twice is held, and called, twice.
        Vector v = (Vector) this.listeners.clone();
        v.addElement(listener);
        this.listeners = v;
    }

    public BLComp(STSession session) throws DuplicateObjectException {
        super("com.pelrara.sametime.buddylist.BLComp", session);
        this.listeners = new Vector();
        this.serviceImpl = new BLServiceImpl(session);
        session.registerComponent(getName(), this);
    }

    @Override // com.pelrara.sametime.buddylist.BLService
    public BL stringToBuddyList(String blist) {
        return this.serviceImpl.parseBuddyList(blist);
    }

    @Override // com.pelrara.sametime.core.comparch.STComp
    protected void stop() {
        Debug.println(new StringBuffer().append(this).append(" Stopped").toString());
    }

    @Override // com.pelrara.sametime.buddylist.BLService
    public synchronized void removeBLServiceListener(BLServiceListener listener) {
        // removeElement drops only the first match; removing an absent listener leaves the copy
        // unchanged.
        Vector v = (Vector) this.listeners.clone();
        v.removeElement(listener);
        this.listeners = v;
    }
}
