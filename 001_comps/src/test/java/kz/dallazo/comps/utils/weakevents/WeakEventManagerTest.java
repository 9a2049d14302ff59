/*
 * Tests WeakEventManager, which keeps listeners by destination ID and delivers a raised event
 * either to one destination or to all listeners. Listeners here record tag, event ID and parameter
 * in got, so deliveries can be compared.
 */
package kz.dallazo.comps.utils.weakevents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WeakEventManagerTest {

    private final List<String> got = new ArrayList<>();
    private final WeakEventManager m = new WeakEventManager();

    /**
     * Builds a listener whose destination is id and registers it; the returned reference allows
     * removal by object.
     */
    private WeakEventListener add(String id, String tag) {
        WeakEventListener l = new WeakEventListener() {
            public String getDestinationID() { return id; }
            public void invokeEvent(String eventID, Object p) { got.add(tag + ":" + eventID + ":" + p); }
        };
        m.addListener(l);
        return l;
    }

    @Test
    void eventsReachTheirDestinationOrEveryone() {
        add("a", "old");
        WeakEventListener a = add("a", "a"); // replaces "old": one listener per destination
        add("b", "b");
        // The two-argument raise targets a destination with no parameter, so p arrives as null; an
        // unknown destination is dropped silently.
        m.raiseEvent("a", "e1");
        m.raiseEvent("b", "e2", 5);
        m.raiseEvent("x", "lost");
        assertEquals(List.of("a:e1:null", "b:e2:5"), got);
        got.clear();
        // A single Object argument sends the event to every listener; delivery order is not
        // asserted, so got is sorted first.
        m.raiseEvent("all", (Object) "p");
        got.sort(null);
        assertEquals(List.of("a:all:p", "b:all:p"), got);
        got.clear();
        // Removal works by listener or by destination ID; afterwards a broadcast reaches no one.
        m.removeListener(a);
        m.removeListener("b");
        m.raiseEvent("none", (Object) null);
        assertEquals(List.of(), got);
    }

    @Test
    void eventWithoutParametersIsBroadcast() {
        add("a", "a");
        add("b", "b");
        // With only an event ID the event goes to every listener with a null parameter.
        m.raiseEvent("bare");
        got.sort(null);
        assertEquals(List.of("a:bare:null", "b:bare:null"), got);
    }
}
