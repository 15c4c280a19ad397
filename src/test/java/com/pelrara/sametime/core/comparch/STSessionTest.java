/*
 * Checks how STSession connects a registered component with its part. A request sent by EchoComp
 * reaches EchoPart, which answers with the id negated, and EchoComp records each answer it gets. A
 * second registration under the same name is refused. Parts are started by session.start(), and a
 * component registered later is handed to every existing part.
 */
package com.pelrara.sametime.core.comparch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class STSessionTest
{
    static final String NAME = "test.EchoComp";

    static class EchoComp extends STComp
    {
        /**
         * Ids of the events this component received, in arrival order; the tests poll it through
         * waitFor instead of reading it once.
         */
        Vector received = new Vector();
        EchoPart part;

        EchoComp(STSession session) throws DuplicateObjectException
        {
            super(NAME, session);
            // The part is created before registerComponent, so a refused duplicate still leaves
            // its part behind; the first test checks that this part adds no answers.
            part = new EchoPart(session);
            session.registerComponent(getName(), this);
        }

        protected void processSTEvent(STEvent event)
        {
            received.addElement(Integer.valueOf(event.getId()));
            event.setConsumed(true);
        }

        void request(int id)
        {
            sendEvent(new STEvent(this, id));
        }
    }

    static class EchoPart extends STCompPart
    {
        Vector services = new Vector();
        boolean started;

        EchoPart(STSession session)
        {
            super(NAME, session);
        }

        protected void processSTEvent(STEvent event)
        {
            // answers each request with its id negated
            sendEvent(new STEvent(this, -event.getId()));
            // A null event follows each answer, yet the tests expect exactly one recorded id per
            // request, so it must not reach the component's received list.
            sendEvent(null);
        }

        public void setService(STEventListener service)
        {
            // Collects every component the session passes to this part; the second test looks here
            // for one registered after start.
            services.addElement(service);
        }

        protected void start()
        {
            started = true;
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), then asserts once more so that a
        // timeout fails the test.
        for(int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void requestReachesPartAndNotificationReachesComp() throws Exception
    {
        STSession session = new STSession();
        EchoComp comp = new EchoComp(session);
        session.start();
        comp.request(7);
        comp.request(8);
        waitFor(() -> comp.received.size() == 2);
        // Answers keep request order: 7 comes back as -7 first, then 8 as -8.
        assertEquals(-7, comp.received.elementAt(0));
        assertEquals(-8, comp.received.elementAt(1));
        assertSame(comp, session.getCompApi(NAME));
        assertNull(session.getCompApi("test.Unknown"));
        // The same NAME is registered again, so the constructor's registerComponent must throw.
        assertThrows(DuplicateObjectException.class, () -> new EchoComp(session));
        // the refused component's part takes no part: one answer each
        comp.request(9);
        comp.request(10);
        waitFor(() -> comp.received.contains(-10));
        // Four ids in all, for requests 7, 8, 9 and 10, so no request got a second answer.
        assertEquals(4, comp.received.size());
        session.stop();
    }

    @Test
    void componentsAreStartedAndHandedToParts() throws Exception
    {
        STSession session = new STSession();
        EchoComp comp = new EchoComp(session);
        EchoPart part = comp.part;
        assertFalse(part.started);
        session.start();
        // Asserted right after start without waiting, so parts must be started within
        // session.start() itself.
        assertTrue(part.started);
        STCompApi other = new STCompApi() { };
        session.registerComponent("test.Other", other);
        // Checked without waiting, so registration hands the component to the part before
        // registerComponent returns.
        assertTrue(part.services.contains(other));
        session.stop();
    }
}
