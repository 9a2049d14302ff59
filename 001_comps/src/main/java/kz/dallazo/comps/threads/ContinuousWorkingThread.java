package kz.dallazo.comps.threads;

/**
 *  Continuous working thread with idle control.
 *  Loop runs taking into account the work() method has an empty iteration or not
 *  <br>
 *  Use protected methods setMinIdleTimeout, setMaxIdleTimeout, setIdleTimeoutIncrement
 *  to manage pause time before new work() call.
 *  <br> In the child (real) class coding
 *  in the base class protected method work(), which can use clearEmptyIteration() and emptyIteration()
 *  methods to indicate last iteration empty or something was done.
 *
 *  If there is no real work during last iteration, pause time before the next run will be increased by the idle timeout increment
 *  but not more getMaxIdleTimeout.
 *  When last iteration was not empty, pause time before the next run will be set to getMinIdleTimeout.
 *
 */
@SuppressWarnings("unused")
public class ContinuousWorkingThread extends SafeInterruptableThread {
	
    private int minIdleTimeout = 1000; // ms
    /**
     * Starts at the minimum; an empty iteration raises it and a busy one resets it to the minimum.
     */
    private int currentIdleTimeout = minIdleTimeout; // ms
    private int maxIdleTimeout = 10000; // ms
    private int idleTimeoutIncrement = 1000; // ms

    public ContinuousWorkingThread() {
    }

    public ContinuousWorkingThread(String name) {
		super(name);
	}
    
    @Override
    public void run() {
        log.debug("run begin");
        startTime = System.currentTimeMillis();
        while (!isThreadInterrupted()) {
        	clearEmptyIteration();
            work();
            // work() must call emptyIteration() to get a pause; if it never does, the loop calls
            // work() again at once with no wait.
            if (isEmptyIteration()) {
	            try {
	                // Returns early when safeInterruptThread() counts the latch down; its boolean
	                // result is not used here, and the loop condition ends the loop.
	                waitForEvent(currentIdleTimeout);
	                // Example with defaults: pauses grow 1000, 2000, ... up to 10000 ms over
	                // consecutive empty iterations.
	                if ((currentIdleTimeout < maxIdleTimeout) && (!isThreadInterrupted())) {
	                    currentIdleTimeout += idleTimeoutIncrement;
	                    // Clamp when the increment does not divide the range evenly, e.g. 9500 +
	                    // 1000 becomes 10000.
	                    if (currentIdleTimeout > maxIdleTimeout) {
	                        currentIdleTimeout = maxIdleTimeout;
	                    }
	                    if (log.isDebugEnabled()) {
	                        log.debug("Increment idle timeout (+" + idleTimeoutIncrement + ", timeout = " + currentIdleTimeout + ")");
	                    }
	                }
	            } catch (InterruptedException e) {
                    log.debug("InterruptedException");
	            	// Turns a real thread interrupt into the latch-based stop, so the while
	            	// condition ends the loop.
	            	safeInterruptThread();
	            }
            } else { // not empty
	            if (currentIdleTimeout != minIdleTimeout) {
	            	log.debug("Switch to minimal idle timeout");
	            	currentIdleTimeout = minIdleTimeout;
	            }
            }
        }
        log.debug("run end");
    }

    protected void work() {
        log.debug("do some work: time = " + (System.currentTimeMillis() - startTime));
    }

    protected void setMinIdleTimeout(int minIdleTimeout) {
        this.minIdleTimeout = minIdleTimeout;
        // Also resets the current pause, so a new minimum applies from the next empty iteration.
        currentIdleTimeout = minIdleTimeout;
    }

    /**
     * Not checked against the minimum; if it is below the current pause, the pause is never raised
     * further.
     */
    protected void setMaxIdleTimeout(int maxIdleTimeout) {
        this.maxIdleTimeout = maxIdleTimeout;
    }

    protected void setIdleTimeoutIncrement(int idleTimeoutIncrement) {
        this.idleTimeoutIncrement = idleTimeoutIncrement;
    }

    protected long getMinIdleTimeout() {
        return minIdleTimeout;
    }

    protected long getMaxIdleTimeout() {
        return maxIdleTimeout;
    }

    protected long getCurrentIdleTimeout() {
        return currentIdleTimeout;
    }
}
