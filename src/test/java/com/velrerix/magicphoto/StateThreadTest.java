/*
 * Checks the worker's hand-over rules by driving its states from the test thread itself: begin
 * claims an idle worker, the task moves it to 1, then to a result of 3, 4 or 5, which takeResult
 * hands back once. The second test runs the worker as a real thread that waits until begin wakes
 * it.
 */
package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velrerix.framework.StateThread;

/** The worker's hand-over rules (framework.StateThread): begin, the task's own moves, requestCancel, takeResult. */
public class StateThreadTest {
    /** A worker whose task is driven by the test. */
    static class Worker extends StateThread {
        /**
         * Set by run once move(1) succeeds after waking, and read by the test thread after join.
         */
        boolean woken;

        boolean move(int state) {
            return changeState((byte) state);
        }

        public void run() {
            try {
                // Blocks here until begin claims the worker; any exception just ends the thread.
                waitWhileIdle();
                woken = move(1);
            } catch (Exception e) {
            }
        }
    }

    @Test
    public void onlyTheAllowedMovesAreTaken() {
        Worker w = new Worker();
        assertTrue(w.isIdle());
        assertFalse("nothing to cancel", w.requestCancel());
        assertEquals("no result", -1, w.takeResult());
        assertFalse("no task requested", w.move(1));

        assertTrue(w.begin());
        assertFalse("one task at a time", w.begin());
        assertFalse(w.isIdle());
        assertFalse("a task must run first", w.move(4));
        assertEquals(-1, w.takeResult());
        assertTrue(w.move(1));
        assertFalse("3 only after activate", w.move(3));
        assertTrue(w.move(4));
        assertFalse("finished", w.requestCancel());
        assertEquals(4, w.takeResult());
        assertTrue(w.isIdle());

        // A cancel asked for while running leaves 3 as the only way to finish.
        assertTrue(w.begin());
        assertTrue(w.move(1));
        assertTrue(w.requestCancel());
        assertTrue(w.isCancelRequested());
        assertFalse("4 only from running", w.move(4));
        assertTrue(w.move(3));
        assertEquals(3, w.takeResult());

        assertTrue(w.begin());
        assertTrue(w.move(1));
        assertTrue(w.move(5));
        assertFalse("a result stays until taken", w.begin());
        assertEquals(5, w.takeResult());
        assertEquals("taken once", -1, w.takeResult());
    }

    @Test
    public void beginWakesTheIdleWorker() throws Exception {
        Worker w = new Worker();
        w.start();
        Thread.sleep(100);
        assertTrue("waits while idle", w.isAlive());
        assertTrue(w.begin());
        w.join(2000);
        assertTrue(w.woken);
        // The woken task is at 1, so a cancel is still accepted.
        assertTrue(w.requestCancel());
    }
}
