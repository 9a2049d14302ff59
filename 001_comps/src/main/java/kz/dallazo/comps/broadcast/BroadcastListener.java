/*
 * Contract by which the broadcaster hands each listener a message and its source.
 */
package kz.dallazo.comps.broadcast;

public interface BroadcastListener {

    public void receiveBroadcast(String source, Object message);
}
