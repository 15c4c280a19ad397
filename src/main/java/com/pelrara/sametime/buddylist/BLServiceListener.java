package com.pelrara.sametime.buddylist;

/**
 * Callbacks from BLComp; each maps to one BLEvent id from 101 to 107.
 */
public interface BLServiceListener {
    void blRetrieveFailed(BLEvent bLEvent);

    void blRetrieveSucceeded(BLEvent bLEvent);

    void blSetFailed(BLEvent bLEvent);

    void blSetSucceeded(BLEvent bLEvent);

    void blUpdated(BLEvent bLEvent);

    void serviceAvailable(BLEvent bLEvent);

    void serviceUnavailable(BLEvent bLEvent);
}
