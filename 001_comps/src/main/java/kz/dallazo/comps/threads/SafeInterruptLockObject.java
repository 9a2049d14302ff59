package kz.dallazo.comps.threads;

/**
 * @deprecated use SafeInterruptableThread
 */
@Deprecated @SuppressWarnings("unused")
public class SafeInterruptLockObject {
    /**
     * Once set, never cleared; later waits return at once.
     */
    private boolean threadInterrupted = false;

    /**
     * Wait for event method. Method waits forever for notify. But can used for
     * safe interrupt waiting cycle - safeInterruptThread after cycle return.
     */
    public synchronized void waitForEvent() throws InterruptedException {
    	// Checked under the same monitor as safeInterruptThread, so an interrupt made before the
    	// wait is not missed.
    	if (!threadInterrupted) {
            wait();
        }
    }
    
    /**
     * Wait for event method. Method waits timeout for notify. But can used for
     * safe interrupt waiting cycle - safeInterruptThread after cycle return.
     */
    public synchronized void waitForEvent(long timeout) throws InterruptedException {
    	if (!threadInterrupted) {
            wait(timeout);
        }
    }

    /**
     * Notify thread method. Break waiting cycle, but not interrupt thread.
     * Example of using - DB notification received.
     */
    public synchronized void notifyThread() {
        // Wakes waiters without setting the flag, so loops keep running.
        notifyAll();
    }

    /**
     * Safe interrupt thread.
     */
    public synchronized void safeInterruptThread() {
        threadInterrupted = true;
        notifyAll();
    }

    public synchronized boolean isThreadInterrupted() {
        return threadInterrupted;
    }

}
