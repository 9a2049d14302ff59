/*
 * Routes events to listeners held in a map keyed by each listener's destination ID, so an event
 * goes either to one destination or to every registered listener.
 */
package kz.dallazo.comps.utils.weakevents;

import java.util.HashMap;
import java.util.Map;

public class WeakEventManager {
    Map<String, WeakEventListener> listeners = new HashMap<>();

    public void addListener(WeakEventListener listener) {
        // A listener with an ID already in the map replaces the earlier one.
        listeners.put(listener.getDestinationID(), listener);
    }

    public void removeListener(WeakEventListener listener) {
        // Removes whichever listener holds that ID now, even a different object.
        listeners.remove(listener.getDestinationID());
    }

    public void removeListener(String destination) {
        listeners.remove(destination);
    }

    public void raiseEvent(String destinationID, String eventID) {
        raiseEvent(destinationID, eventID, null);
    }

    public void raiseEvent(String destinationID, String eventID, Object parameters) {
        WeakEventListener listener = listeners.get(destinationID);
        if (listener != null) {
            listener.invokeEvent(eventID, parameters);
        }
    }

    public void raiseEvent(String eventID) {
        // Without the cast, null would match the more specific (String, String) overload and be
        // sent to a single destination.
        raiseEvent(eventID, (Object) null);
    }

    public void raiseEvent(String eventID, Object parameters) {
        for (WeakEventListener listener : listeners.values()) {
            if (listener != null) {
                listener.invokeEvent(eventID, parameters);
            }
        }
    }

}
