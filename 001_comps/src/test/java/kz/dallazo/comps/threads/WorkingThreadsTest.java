/*
 * Runs the working-thread classes on real threads and checks what their work methods record in
 * concurrent lists, maps, sets and latches. Each test starts its thread inside try and ends it in
 * finally through stop, so a failed assertion never leaves a thread running into the next test.
 * Timing waits poll through waitUntil instead of sleeping a fixed time, and the gap bounds leave
 * room for scheduler jitter.
 */
package kz.dallazo.comps.threads;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import kz.dallazo.comps.threads.ScheduleRecordTest.MapPrefs;

@SuppressWarnings("deprecation")
class WorkingThreadsTest {

    /**
     * Polls every 10 ms and fails with "timed out" after 5 s; the deadline is only checked while
     * the condition is still false.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(10);
        }
    }

    /**
     * Requests the stop, waits up to 5 s and fails if the thread is still alive; the first test
     * calls it after safeInterruptWithJoin, so stopping an ended thread again must not fail.
     */
    static void stop(SafeInterruptableThread t) throws InterruptedException {
        t.safeInterruptThread();
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test
    void multiScheduleRunsRecordsOnNamedPoolThreads() throws Exception {
        Map<String, AtomicInteger> runs = new ConcurrentHashMap<>();
        Set<String> threadNames = ConcurrentHashMap.newKeySet();
        List<ScheduleRecord> records = new CopyOnWriteArrayList<>();
        for (String prefix : new String[] { "a", "b", "off" }) {
            runs.put(prefix, new AtomicInteger());
            records.add(new ScheduleRecord(prefix) {
                @Override
                protected void work() {
                    threadNames.add(Thread.currentThread().getName());
                    runs.get(getPrefix()).incrementAndGet();
                }
            });
        }
        // Every key is a record prefix plus a setting name, so a, b and off each get a one-second
        // period and only off is switched off; the test expects off never to run.
        MapPrefs prefs = new MapPrefs("a.schedule.period", "SECOND", "b.schedule.period", "SECOND",
                "off.schedule.period", "SECOND", "off.schedule.switched.on", "false");
        MultiScheduleWorkingThread t = new MultiScheduleWorkingThread("sched", prefs, records);
        try {
            t.start();
            waitUntil(() -> runs.get("a").get() >= 3 && runs.get("b").get() >= 3);
            t.safeInterruptWithJoin();
            assertFalse(t.isAlive());
        } finally {
            stop(t);
        }
        assertEquals(0, runs.get("off").get());
        assertFalse(threadNames.isEmpty());
        // Every name seen in work must be "sched-pool-" plus a number, so the records run on the
        // thread's pool rather than on the thread named "sched".
        for (String name : threadNames) assertTrue(name.matches("sched-pool-\\d+"), name);
    }

    @Test
    void fixedDelayFiresBesideFasterRecord() throws Exception {
        Map<String, AtomicInteger> runs = new ConcurrentHashMap<>();
        List<ScheduleRecord> records = new CopyOnWriteArrayList<>();
        for (String prefix : new String[] { "slow", "fast" }) {
            runs.put(prefix, new AtomicInteger());
            records.add(new ScheduleRecord(prefix) {
                @Override
                protected void work() {
                    runs.get(getPrefix()).incrementAndGet();
                }
            });
        }
        MapPrefs prefs = new MapPrefs("slow.schedule.type", "FIXED_DELAY", "slow.schedule.period", "SECOND",
                "fast.schedule.type", "FIXED_DELAY", "fast.schedule.period", "CUSTOM",
                "fast.schedule.custom.period", "600");
        MultiScheduleWorkingThread t = new MultiScheduleWorkingThread("delay", prefs, records);
        try {
            t.start();
            // alone, the 1000 ms record runs at 0, 1 and 2 s; the 600 ms one must not push it back
            waitUntil(() -> runs.get("slow").get() >= 3);
        } finally {
            stop(t);
        }
    }

    /**
     * Builds a thread from its name alone; its work appends the wall-clock milliseconds of each
     * run so the gaps between runs can be measured.
     */
    static OnTheScheduleWorkingThread nameOnly(String name, List<Long> runs) {
        return new OnTheScheduleWorkingThread(name) {
            @Override
            protected void work() {
                runs.add(System.currentTimeMillis());
            }
        };
    }

    @Test
    void nameOnlyThreadRunsOnItsPeriodAndStops() throws Exception {
        List<Long> runs = new CopyOnWriteArrayList<>();
        // the defaults: one run at once, the next a minute later; stopping must not wait for it
        OnTheScheduleWorkingThread t = nameOnly("ots-default", runs);
        try {
            t.start();
            waitUntil(() -> runs.size() == 1);
        } finally {
            stop(t);
        }
        runs.clear();
        t = nameOnly("ots-second", runs);
        // Set before start; the gap check below expects it to replace the one-minute default.
        t.setSchedulePeriod(SchedulePeriod.SECOND);
        try {
            t.start();
            waitUntil(() -> runs.size() >= 3);
        } finally {
            stop(t);
        }
        // Each gap between consecutive runs must lie between 800 and 1300 ms: one second with room
        // for scheduler delay.
        for (int i = 1; i < runs.size(); i++) {
            long gap = runs.get(i) - runs.get(i - 1);
            assertTrue(gap > 800 && gap < 1300, "gap " + gap);
        }
    }

    @Test
    void onTheScheduleRunsWorkAndGivesPrefix() throws Exception {
        // A count of two needs a second run, so the one-second period must actually repeat within
        // the 5 s wait.
        CountDownLatch worked = new CountDownLatch(2);
        OnTheScheduleWorkingThread t = new OnTheScheduleWorkingThread("ots",
                new MapPrefs("job.schedule.period", "SECOND"), "job") {
            @Override
            protected void work() {
                worked.countDown();
            }
        };
        try {
            assertEquals("job", t.getPrefix());
            // getPeriod is in milliseconds: SECOND gives 1000.
            assertEquals(1000, t.getPeriod());
            t.start();
            assertTrue(worked.await(5, TimeUnit.SECONDS));
        } finally {
            stop(t);
        }
    }

    @Test
    void continuousPauseGrowsOnEmptyAndResetsAfterWork() throws Exception {
        List<Long> pauses = new CopyOnWriteArrayList<>();
        ContinuousWorkingThread t = new ContinuousWorkingThread("cont") {
            {
                setMinIdleTimeout(50);
                setMaxIdleTimeout(200);
                setIdleTimeoutIncrement(80);
            }

            @Override
            protected void work() {
                // Records the pause in force as each of the first six iterations starts: 50, then
                // 130 and 200 after empty ones, then 200 again; the fourth iteration does work, so
                // the fifth sees the minimum 50 and the sixth 130. Later iterations record nothing
                // and stay empty.
                if (pauses.size() < 6) pauses.add(getCurrentIdleTimeout());
                // the fourth iteration does work, all others are empty
                if (pauses.size() != 4) emptyIteration();
            }
        };
        try {
            t.start();
            waitUntil(() -> pauses.size() == 6);
        } finally {
            stop(t);
        }
        // 50 + 80 + 80 is clamped to the maximum 200
        assertEquals(List.of(50L, 130L, 200L, 200L, 50L, 130L), pauses);
    }

    @Test
    void lockObjectWakesAndStopsWaiter() throws Exception {
        SafeInterruptLockObject lock = new SafeInterruptLockObject();
        AtomicInteger wakes = new AtomicInteger();
        Thread waiter = new Thread(() -> {
            try {
                while (!lock.isThreadInterrupted()) {
                    lock.waitForEvent();
                    wakes.incrementAndGet();
                }
            } catch (InterruptedException e) {
                // ends the waiter
            }
        });
        try {
            waiter.start();
            // WAITING shows the waiter is blocked in its untimed wait, so the notify cannot arrive
            // before it.
            waitUntil(() -> waiter.getState() == Thread.State.WAITING);
            lock.notifyThread();
            // One notify wakes it once, after which it must block again.
            waitUntil(() -> wakes.get() == 1 && waiter.getState() == Thread.State.WAITING);
            lock.safeInterruptThread();
            waiter.join(5000);
            assertFalse(waiter.isAlive());
            // The second wake comes from the stop request, from which waitForEvent returns
            // normally instead of throwing.
            assertEquals(2, wakes.get());
            // once stopped, later waits return at once
            assertTimeoutPreemptively(Duration.ofSeconds(2), () -> lock.waitForEvent());
        } finally {
            // Interrupts the waiter in case an assertion failed while it was still blocked.
            waiter.interrupt();
        }
    }
}
