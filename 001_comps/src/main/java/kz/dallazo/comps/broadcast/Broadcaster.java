/*
 * Delivers messages asynchronously to registered listeners through one static, lazily created
 * single-thread executor, so listener calls run one at a time in submission order. The first
 * register creates the executor and the listener collections. Broadcasts submit one task per
 * target listener and are dropped while the executor is null or shut down. shutdown() queues a
 * killer task that stops the pool only once it finds the queue empty, then waits, forces
 * termination if needed, and clean() resets all state so a later register starts afresh.
 */
package kz.dallazo.comps.broadcast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kz.dallazo.comps.utils.Log4JLoggerWrapper;

public class Broadcaster {

    private static final String UNKNOWN_SOURCE = "unknown";
    /**
     * The killer destination name also serves as the source of the shutdown message, so
     * BroadcasterKiller reacts only to the pair sent by broadcastShutdown.
     */
    private static final String SHUTDOWN_MESSAGE = "SHUTDOWN";
    private static final String BROADCASTER_KILLER_DESTINATION = "BROADCASTER_KILLER_DESTINATION";

    /**
     * Null means the broadcaster is down; check() creates it and clean() nulls it.
     */
    private static ThreadPoolExecutor executorService;

    /**
     * Holds every registered listener, destination-bound ones included, so broadcastAll also
     * reaches those and the killer.
     */
    private static List<BroadcastListener> listeners;
    private static Map<String, List<BroadcastListener>> destinations;

    private static Log4JLoggerWrapper log = new Log4JLoggerWrapper(Broadcaster.class);
    
    /**
     * Registers a not broadcast destinated broadcastListener
     */
    public static synchronized void register(BroadcastListener listener) {
        check();
        listeners.add(listener);
    }

    /**
     * Unregisters a not broadcast destinated broadcastListener. If the broadcaster is down nothing happens
     */
    public static synchronized void unregister(BroadcastListener listener) {
        if (executorService != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Registers a broadcastListener in a destination
     */
    public static synchronized void register(String destination, BroadcastListener listener) {
        check();
        // Also added to the global list, so this listener receives broadcastAll messages as well.
        listeners.add(listener);
        getDestinations(destination).add(listener);
    }

    /**
     * Unregisters a broadcastListener in a destination. If the broadcaster is down nothing happens
     */
    public static synchronized void unregister(String destination, BroadcastListener listener) {
        if (executorService != null) {
            listeners.remove(listener);
            // getDestinations creates an empty list for an unknown destination, so this can leave
            // an empty entry behind.
            getDestinations(destination).remove(listener);
        }
    }

    /**
     * Broadcast message to all listeners with unknown source
     */
    public static synchronized void broadcastAll(Object message) {
        broadcastAll(UNKNOWN_SOURCE, message);
    }

    /**
     * Broadcast message wirh source to all listeners
     */
    public static synchronized void broadcastAll(final String source, final Object message) {
        // a broadcaster shut down but not yet cleaned counts as down
        if (executorService != null && !executorService.isShutdown()) {
            // One task per listener; with a single worker, a slow listener delays every message
            // queued behind it.
            for (final BroadcastListener listener : listeners) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.receiveBroadcast(source, message);
                    }
                });
            }
        }
    }

    /**
     * Broadcast message to all listeners in a destination with unknown source
     */
    public static synchronized void broadcast(String destination, Object message) {
        broadcast(UNKNOWN_SOURCE, destination, message);
    }

    /**
     * Broadcast message to all listeners in a destination with a source
     */
    public static synchronized void broadcast(final String source, String destination, final Object message) {
        if (executorService != null && !executorService.isShutdown()) {
            // An unknown destination yields a fresh empty list, so the message goes nowhere but
            // the destination gets recorded.
            for (final BroadcastListener listener : getDestinations(destination)) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.receiveBroadcast(source, message);
                    }
                });
            }
        }
    }

    /**
     * Waits till all listeners finish messages processing then shutdowns the broadcaster
     */
    public static void shutdown() {
        // Not synchronized: the worker must enter the class-locked tryToShutdown to stop the pool,
        // which it could not do if this thread held that lock inside awaitTermination.
        log.debug("Shutdown broadcaster: hash=%d", Broadcaster.class.hashCode());
        if (executorService != null) {
            // Puts the killer behind all pending messages; the worker shuts the pool down once the
            // queue drains, which the wait below observes.
            registerBroadcasterKiller();

            try {
                log.debug("Waiting 4 min...");
                if (executorService.awaitTermination(4, TimeUnit.MINUTES)) {
                    log.debug("The broadcaster is down");
                } else {
                    log.warn("The broadcaster still running after 4 minutes");
                    // Interrupts the worker and discards queued tasks, so undelivered messages are
                    // lost.
                    executorService.shutdownNow();
                    log.debug("Waiting 30 sec...");
                    if (executorService.awaitTermination(30, TimeUnit.SECONDS)) {
                        log.warn("The broadcaster was forced to stop.");
                    } else {
                        log.error("The broadcaster did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                log.debug("We have InterruptedException: shutdown the broadcaster by force");
                executorService.shutdownNow();
            }
        }
        clean();
        log.debug("Broadcaster stopped: hash=%d", Broadcaster.class.hashCode());
    }

    /**
     * Returns the destination's list, storing a new empty one on first use; destinations is null
     * until check() has run.
     */
    private static List<BroadcastListener> getDestinations(String destination) {
        List<BroadcastListener> destList = destinations.get(destination);
        if (destList == null) {
            destList = new LinkedList<BroadcastListener>();
            destinations.put(destination, destList);
        }
        return destList;
    }

    private static void check() {
        if (executorService == null) {
            log.debug("initialize broadcaster: hash=%d", Broadcaster.class.hashCode());
            // One core and maximum thread with an unbounded queue gives strict one-after-another
            // delivery.
            executorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new BroadcasterThreadFactory());
            listeners = new LinkedList<BroadcastListener>();
            destinations = new HashMap<String, List<BroadcastListener>>();
        }
    }

    private static synchronized void tryToShutdown() {
        log.debug("STATS: active=%d, completed=%d, count=%d, queue=%d", executorService.getActiveCount(),
                executorService.getCompletedTaskCount(), executorService.getTaskCount(),
                executorService.getQueue().size());
        // The queue excludes the running task (this killer), so empty means no message is waiting.
        // Example: with 3 messages queued, the shutdown message is re-broadcast behind them and
        // checked again after they run.
        int queueSize = executorService.getQueue().size();
        if (queueSize < 1) {
            log.debug("tryToShutdown: no active tasks");
            // After this, broadcasts are ignored and the worker exits when this task returns,
            // ending the wait in shutdown().
            executorService.shutdown();
        } else {
            log.debug("tryToShutdown: queue size = %d", queueSize);
            broadcastShutdown();
        }
    }

    private static void broadcastShutdown() {
        broadcast(BROADCASTER_KILLER_DESTINATION, BROADCASTER_KILLER_DESTINATION, SHUTDOWN_MESSAGE);
    }

    private static synchronized void registerBroadcasterKiller() {
        log.debug("STATS: active=%d, completed=%d, count=%d, queue=%d", executorService.getActiveCount(),
                executorService.getCompletedTaskCount(), executorService.getTaskCount(),
                executorService.getQueue().size());
        register(BROADCASTER_KILLER_DESTINATION, new BroadcasterKiller());
        broadcastShutdown();
    }

    private static synchronized void clean() {
        // A null executor marks the broadcaster down: unregister does nothing and the next
        // register builds a new pool.
        executorService = null;
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (destinations != null) {
            destinations.clear();
            destinations = null;
        }
    }

    private static class BroadcasterKiller implements BroadcastListener {

        @Override
        public void receiveBroadcast(String source, Object message) {
            // Filters out ordinary broadcastAll traffic, which reaches this listener through the
            // global list.
            if (BROADCASTER_KILLER_DESTINATION.equals(source) && SHUTDOWN_MESSAGE.equals(message)) {
                tryToShutdown();
            }
        }
    }
}
