/*
 * Declares a listener that receives events addressed to its destination ID.
 */
package kz.dallazo.comps.utils.weakevents;

public interface WeakEventListener {

    public String getDestinationID();

    public void invokeEvent(String eventID, Object parameters);
}
