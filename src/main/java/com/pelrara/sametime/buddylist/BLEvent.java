/*
 * Buddy-list event: an STEvent id plus an optional list or numeric reason; ids 101 to 107 are the
 * results listeners receive.
 */
package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.comparch.STEvent;

public class BLEvent extends STEvent {
    /**
     * Set only by the reason constructor and 0 otherwise; holds the storage result code for
     * BL_FAILED_RETRIEVED.
     */
    private int reason;
    /**
     * Null unless the list constructor was used; BL_UPDATED and BL_SET_FAILED events carry none.
     */
    private BL bl;
    public static final int BL_UPDATED = 107;
    public static final int BL_SET_FAILED = 106;
    public static final int BL_SET_SUCCEEDED = 105;
    public static final int BL_FAILED_RETRIEVED = 104;
    public static final int BL_RETRIEVED = 103;
    public static final int BL_SERVICE_AVAILABLE = 102;
    public static final int BL_SERVICE_UNAVAILABLE = 101;

    public BL getBL() {
        return this.bl;
    }

    public int getReason() {
        return this.reason;
    }

    public BLEvent(Object source, int id, BL blist) {
        super(source, id);
        this.bl = blist;
    }

    public BLEvent(Object source, int id, int reason) {
        super(source, id);
        this.reason = reason;
    }

    public BLEvent(Object source, int id) {
        super(source, id);
    }
}
