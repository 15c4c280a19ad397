/*
 * Receives every multicast event STBase delivers, once per listener.
 */
package com.pelrara.sametime.community;

import java.util.EventListener;

public interface MultiCastListener extends EventListener
{
    public void multiCastReceived(MultiCastEvent event);
}
