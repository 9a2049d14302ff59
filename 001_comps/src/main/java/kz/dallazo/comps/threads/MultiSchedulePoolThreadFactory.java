/*
 * Builds the threads of a pool and names them from the given name, "-pool-" and a counter, so a
 * pool named jobs gets jobs-pool-1, jobs-pool-2 and so on. The counter is atomic, so threads
 * created at the same time still get distinct numbers.
 */
package kz.dallazo.comps.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Pool threads of a MultiScheduleWorkingThread, named "<name>-pool-<n>".
 */
public class MultiSchedulePoolThreadFactory implements ThreadFactory {

    /**
     * Starts at 1, and getAndIncrement hands out each number once.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public MultiSchedulePoolThreadFactory(String name) {
        namePrefix = name + "-pool-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
        // Set explicitly because a new Thread takes its daemon status and priority from the thread
        // that creates it. Non-daemon pool threads keep the JVM running until they end.
        t.setDaemon(false);
        t.setPriority(Thread.NORM_PRIORITY);
        Logger.getLogger(getClass()).debug("New thread: " + t.getName());
        return t;
    }
}
