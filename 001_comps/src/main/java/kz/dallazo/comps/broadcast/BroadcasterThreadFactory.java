/*
 * Creates the broadcaster's worker threads as named, non-daemon, normal-priority threads in a
 * thread group fixed when the factory is built.
 */
package kz.dallazo.comps.broadcast;

import java.util.Random;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class BroadcasterThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    /**
     * The random part, 0 to 998, is picked once per class load and shared by all factories; each
     * factory numbers its threads from 1.
     */
    private static final String NAME_TEMPLATE = "broadcaster-" + Integer.toString(new Random().nextInt(999)) + "-%d";

    public BroadcasterThreadFactory() {
        Logger log = Logger.getLogger(getClass());
        SecurityManager s = System.getSecurityManager();
        if (s == null) {
            Thread currentThread = Thread.currentThread();
            group = currentThread.getThreadGroup();
            log.debug("no sec manager: current thread=" + currentThread.getName() + ", group=" + group.getName());
        } else {
            group = s.getThreadGroup();
            log.debug("sec manager: group=" + group.getName());
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        String name = String.format(NAME_TEMPLATE, threadNumber.getAndIncrement());
        Thread t = new Thread(group, r, name, 0);
        // A new thread inherits daemon status and priority from its creator, so both are reset;
        // being non-daemon, the worker keeps the JVM alive until the pool stops.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        Logger log = Logger.getLogger(getClass());
        log.debug("New thread: " + t.getName());
        return t;
    }
}
