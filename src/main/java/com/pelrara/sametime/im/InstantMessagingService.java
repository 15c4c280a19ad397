package com.pelrara.sametime.im;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;

/**
 * Instant messages between two users. Ims that others open to us are reported only for the
 * types registered here.
 */
public interface InstantMessagingService extends STCompApi
{
    /**
     * An Im that is not open yet.
     */
    public Im createIm(STUser partner, EncLevel encLevel, int imType);

    /**
     * 0, or 0x80002004 if the type is already registered.
     */
    public int registerImType(int imType);

    /**
     * 0, or 0x80002005 if the type is not registered.
     */
    public int unregisterImType(int imType);

    public void addImServiceListener(ImServiceListener listener);
}
