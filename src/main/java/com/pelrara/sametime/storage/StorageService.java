package com.pelrara.sametime.storage;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STAttribute;

/**
 * The attributes the server keeps for this user. A request returns its id at once; the answer
 * carries it back.
 */
public interface StorageService extends STCompApi
{
    public void addStorageServiceListener(StorageServiceListener listener);

    public Integer storeAttr(STAttribute attribute);

    public Integer queryAttr(int key);
}
