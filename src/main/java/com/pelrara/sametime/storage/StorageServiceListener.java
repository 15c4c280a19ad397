/*
 * Receives the StorageEvents that StorageComp fires, one method per event id, on the dispatcher
 * thread; an id StorageComp does not know also ends in attrUpdated.
 */
package com.pelrara.sametime.storage;

import java.util.EventListener;

public interface StorageServiceListener extends EventListener
{
    public void serviceAvailable(StorageEvent event);

    public void serviceUnavailable(StorageEvent event);

    public void attrStored(StorageEvent event);

    public void attrQueried(StorageEvent event);

    /**
     * Another login of this user stored the keys.
     */
    public void attrUpdated(StorageEvent event);
}
