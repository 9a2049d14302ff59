/*
 * Checks with real threads how Broadcaster delivers messages. A message sent to all reaches both
 * the general listener and the listener for destination d, and a message for d reaches only that
 * listener. After shutdown has waited for the queued deliveries, later messages reach no one.
 */
package kz.dallazo.comps.broadcast;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class BroadcasterTest {

    @Test
    void deliversToAllAndToDestinationThenShutsDownAfterQueue() {
        // Listeners run on the pool thread, so this list must accept writes from that thread while
        // the test thread reads it.
        List<String> got = new CopyOnWriteArrayList<>();
        BroadcastListener all = (source, message) -> {
            try {
                Thread.sleep(50); // keeps messages queued when shutdown is called
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            got.add("all:" + source + ":" + message);
        };
        BroadcastListener dest = (source, message) -> got.add("dest:" + source + ":" + message);
        try {
            Broadcaster.register(all);
            Broadcaster.register("d", dest);
            Broadcaster.broadcastAll("src", 1);
            Broadcaster.broadcast("src2", "d", 2);
            // No source is given here, and the expected list shows this message delivered with the
            // source unknown.
            Broadcaster.broadcastAll(3);
            Broadcaster.shutdown();
            // one pool thread delivers in order; shutdown returned after the queue was drained
            assertEquals(List.of("all:src:1", "dest:src:1", "dest:src2:2", "all:unknown:3", "dest:unknown:3"), got);
            Broadcaster.broadcastAll("late");
            // The size is still 5, so the message sent after shutdown was never delivered.
            assertEquals(5, got.size());
        } finally {
            // Runs even when an assertion fails, so the delivery threads are always stopped.
            Broadcaster.shutdown();
        }
    }
}
