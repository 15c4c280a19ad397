/*
 * Receives the status change of a watched user from each WatchList it was added to.
 */
package com.pelrara.sametime.awareness;

import java.util.EventListener;

public interface StatusListener extends EventListener
{
    public void userStatusChanged(StatusEvent event);
}
