package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STObject;

public interface MultiCastService extends STCompApi
{
    /**
     * Sends the data to each recipient that is logged in.
     */
    public void sendMultiCast(STObject recipients[], short type, byte data[]);

    public void addMultiCastListener(MultiCastListener listener);

    public void removeMultiCastListener(MultiCastListener listener);
}
