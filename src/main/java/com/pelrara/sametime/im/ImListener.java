/*
 * Callbacks for one Im's opening, failed opening, closing and incoming text or data, each taking
 * an ImEvent.
 */
package com.pelrara.sametime.im;

import java.util.EventListener;

public interface ImListener extends EventListener
{
    public void imOpened(ImEvent event);

    public void openImFailed(ImEvent event);

    public void imClosed(ImEvent event);

    public void textReceived(ImEvent event);

    public void dataReceived(ImEvent event);
}
