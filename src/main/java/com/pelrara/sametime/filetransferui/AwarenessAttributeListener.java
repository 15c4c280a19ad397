/*
 * Forwards awareness attribute events to the file transfer UI component, acting only on attribute
 * key 9009. A change passes that entry's integer value to updateAttribute, and removing that key
 * calls clearAttribute. Query results go to attributesQueried and query failures go to
 * attributeQueryFailed.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.core.types.STExtendedAttribute;

class AwarenessAttributeListener extends AttributeAdapter {
    public void attrChanged(AttributeEvent attributeevent) {
        STExtendedAttribute astextendedattribute[] = attributeevent.getAttributeList();
        // Every entry in the list is checked; if key 9009 appears more than once, updateAttribute
        // is called once per match, in list order.
        for(int i = 0; i < astextendedattribute.length; i++)
            if(astextendedattribute[i].getKey() == 9009)
                fileTransferUIComp.updateAttribute(new Integer(astextendedattribute[i].getInt()));

    }

    public void attrRemoved(AttributeEvent attributeevent) {
        if(attributeevent.getAttributeKey() == 9009)
            fileTransferUIComp.clearAttribute();
    }

    public void attrContentQueried(AttributeEvent attributeevent) {
        // The watched object is cast to STWatchedUser, so events reaching here must carry a
        // watched user.
        fileTransferUIComp.attributesQueried((STWatchedUser)attributeevent.getWatchedObject());
    }

    public void queryAttrContentFailed(AttributeEvent attributeevent) {
        fileTransferUIComp.attributeQueryFailed();
    }

    AwarenessAttributeListener(FileTransferUIComp fileTransferUIComp1) {
        fileTransferUIComp = fileTransferUIComp1;
    }

    final FileTransferUIComp fileTransferUIComp;
}
