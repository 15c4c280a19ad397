/*
 * Runs StorageComp against the loopback CommunityServer, with its services plugged in from the
 * stubs files. Two clients log in as the same user, so a value stored by one is reported to the
 * other as an update and can be queried by it. Recorder turns each listener event into a string,
 * and the test waits for exact strings. Those expected strings therefore fix the format that
 * answer builds. After logout, the first client's storage reports unavailable and a later store
 * fails.
 */
package com.pelrara.sametime.storage;

import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.sametime.community.STBaseTest.Client;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.standin.CommunityServer;

import java.util.Vector;

import org.junit.jupiter.api.Test;

public class StorageCompTest
{
    /** Records what the storage service reports, as strings. */
    static class Recorder implements StorageServiceListener
    {
        Vector events = new Vector();

        public void serviceAvailable(StorageEvent e)
        {
            events.addElement("available");
        }

        public void serviceUnavailable(StorageEvent e)
        {
            events.addElement("unavailable");
        }

        public void attrStored(StorageEvent e)
        {
            events.addElement("stored " + answer(e));
        }

        public void attrQueried(StorageEvent e)
        {
            events.addElement("queried " + answer(e));
        }

        public void attrUpdated(StorageEvent e)
        {
            events.addElement("updated " + e.getUpdatedKeys()[0]);
        }

        /**
         * Builds the request id, then the result in hex, then one key=value pair per attribute,
         * all space-separated. A successful store of key 7 gives "5 0 7=seven é" if its id is 5,
         * and a result with an empty list has no pairs.
         */
        static String answer(StorageEvent e)
        {
            String text = e.getRequestId() + " " + Integer.toHexString(e.getRequestResult());
            for(int i = 0; i < e.getAttrList().size(); i++)
                text += " " + ((STAttribute)e.getAttrList().elementAt(i)).getKey() + "="
                    + ((STAttribute)e.getAttrList().elementAt(i)).getString();
            return text;
        }

        /**
         * Returns only once an event equal to the given string has been recorded.
         */
        void await(String event) throws InterruptedException
        {
            STBaseTest.waitFor(() -> events.contains(event));
        }
    }

    @Test
    void storeAndQueryAcrossTwoLogins() throws Exception
    {
        // Port 0 lets the system pick a free port, which getPort reads back at login.
        CommunityServer server = new CommunityServer(0, "stubs/users.txt");
        CommunityServer.addServices(server, "stubs/attributes.txt");
        server.start();
        Client first = new Client();
        Client second = new Client();
        // The components are created and the listeners added before login, so the "available"
        // event is not missed.
        StorageService firstStorage = new StorageComp(first.session);
        StorageService secondStorage = new StorageComp(second.session);
        Recorder firstRecorder = new Recorder();
        Recorder secondRecorder = new Recorder();
        firstStorage.addStorageServiceListener(firstRecorder);
        secondStorage.addStorageServiceListener(secondRecorder);
        first.login(server.getPort(), "alice", "alicepw");
        // Both logins are alice, and the update seen by the second client depends on that.
        second.login(server.getPort(), "alice", "alicepw");
        firstRecorder.await("available");
        secondRecorder.await("available");

        // The accented character checks that a non-ASCII value comes back unchanged through store
        // and query.
        Integer request = firstStorage.storeAttr(new STAttribute(7, "seven \u00e9"));
        firstRecorder.await("stored " + request + " 0 7=seven \u00e9");
        secondRecorder.await("updated 7");
        request = secondStorage.queryAttr(7);
        secondRecorder.await("queried " + request + " 0 7=seven \u00e9");
        request = secondStorage.queryAttr(8);
        // Key 8 was never stored, so the query answers with a nonzero result and no attributes.
        secondRecorder.await("queried " + request + " 80000301");

        first.base.logout();
        firstRecorder.await("unavailable");
        // Even after logout, storeAttr still hands back a request id, and the failure arrives only
        // through the listener.
        request = firstStorage.storeAttr(new STAttribute(7, "lost"));
        firstRecorder.await("stored " + request + " 80000302");
        server.stop();
    }
}
