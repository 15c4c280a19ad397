/*
 * Forwards awareness attribute events to the file transfer UI component, acting only on attribute
 * key 9009. A change passes that entry's integer value to updateAttribute, and removing that key
 * calls clearAttribute. Query results go to attributesQueried and query failures go to
 * attributeQueryFailed.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.core.types.STExtendedAttribute;

class AwarenessAttributeListener extends AttributeAdapter {
    public void attrChanged(AttributeEvent event) {
        STExtendedAttribute attributes[] = event.getAttributeList();
        // Every entry in the list is checked; if key 9009 appears more than once, updateAttribute
        // is called once per match, in list order.
        for(int i = 0; i < attributes.length; i++)
            if(attributes[i].getKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE)
                fileTransferUIComp.updateAttribute(new Integer(attributes[i].getInt()));

    }

    public void attrRemoved(AttributeEvent event) {
        if(event.getAttributeKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE)
            fileTransferUIComp.clearAttribute();
    }

    public void attrContentQueried(AttributeEvent event) {
        // The watched object is cast to STWatchedUser, so events reaching here must carry a
        // watched user.
        fileTransferUIComp.attributesQueried((STWatchedUser)event.getWatchedObject());
    }

    public void queryAttrContentFailed(AttributeEvent event) {
        fileTransferUIComp.attributeQueryFailed();
    }

    AwarenessAttributeListener(FileTransferUIComp comp) {
        fileTransferUIComp = comp;
    }

    final FileTransferUIComp fileTransferUIComp;
}
