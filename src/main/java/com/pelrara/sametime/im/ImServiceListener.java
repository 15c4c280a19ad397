package com.pelrara.sametime.im;

import java.util.EventListener;

public interface ImServiceListener extends EventListener
{
    /**
     * Another user opened an Im of a registered type to us.
     */
    public void imReceived(ImEvent event);
}
