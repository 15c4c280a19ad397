/*
 * Callbacks BLComp.dispatchEvent makes, one for each BLEvent id from 101 to 107.
 */
package com.pelrara.sametime.buddylist;

public interface BLServiceListener {
    void blRetrieveFailed(BLEvent event);

    void blRetrieveSucceeded(BLEvent event);

    void blSetFailed(BLEvent event);

    void blSetSucceeded(BLEvent event);

    void blUpdated(BLEvent event);

    void serviceAvailable(BLEvent event);

    void serviceUnavailable(BLEvent event);
}
