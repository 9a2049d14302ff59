package kz.dallazo.comps.threads;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kz.dallazo.comps.utils.Log4JLoggerWrapper;

/**
 * Super class for thread with wait/interrupt or not interrupt mechanisms.
 * Save sleep time inside and any work without interruption
 * <br>Use waitForEvent methods for idle and interrupt checking too.
 *
 */
@SuppressWarnings("unused")
public class SafeInterruptableThread extends Thread {
	
	protected Log4JLoggerWrapper log = new Log4JLoggerWrapper(getClass());

    /**
     * Count 1: the first countDown stops the thread for good; later calls do nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
	
	@Deprecated
	protected long startTime;

    public SafeInterruptableThread() {
	}

	public SafeInterruptableThread(Runnable target, String name) {
		super(target, name);
	}

	public SafeInterruptableThread(Runnable target) {
		super(target);
	}

	public SafeInterruptableThread(String name) {
		super(name);
	}

	public SafeInterruptableThread(ThreadGroup group, Runnable target, String name, long stackSize) {
		super(group, target, name, stackSize);
	}

	public SafeInterruptableThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public SafeInterruptableThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public SafeInterruptableThread(ThreadGroup group, String name) {
		super(group, name);
	}

	@Deprecated
    public void notifyThread() {
		// Counts the same latch, so this also stops the thread and is not a plain wake-up.
		latch.countDown();
	}

    public void safeInterruptThread() {
		latch.countDown();
	}

    /**
     * Interrupt thread and wait till thread stops.
     */
    public void safeInterruptWithJoin() {
		safeInterruptThread();
		try {
			// Blocks until run() ends; calling it from the thread itself never returns.
			join();
		} catch (InterruptedException e) {
			log.logStackTrace(e, "safeInterruptWithJoin");
			// the caller's interrupt is kept, so it can see that the wait ended early
			Thread.currentThread().interrupt();
		}
	}

    /**
	 * Wait for event method. Method waits forever for notify. But can
	 * used for safe interrupt waiting cycle - safeInterruptThread after
	 * cycle return.
	 */
    protected void waitForEvent() throws InterruptedException {
        latch.await();
	}

	/**
	 * Wait for event method. Method waits timeout for notify. But can
	 * used for safe interrupt waiting cycle - safeInterruptThread after
	 * cycle return.
	 * @param timeout wait time in ms
	 * @return true if the thread was safely interrupted, false if the wait timed out
	 * @throws InterruptedException if wait was interrupted
	 */
    protected boolean waitForEvent(long timeout) throws InterruptedException {
        // Returns true at once, without waiting, if the latch is already counted down.
        return latch.await(timeout, TimeUnit.MILLISECONDS);
	}

	protected boolean waitForEvent(long timeout, TimeUnit unit) throws InterruptedException {
		return latch.await(timeout, unit);
	}

    public boolean isThreadInterrupted() {
        // True once the latch has hit zero; a plain Thread.interrupt() does not change it.
        return latch.getCount() < 1;
	}

	/** empty iteration variable and methods **/
	private boolean emptyIteration;

	protected void emptyIteration() {
		this.emptyIteration = true;
	}

	protected void clearEmptyIteration() {
		this.emptyIteration = false;
	}

	protected boolean isEmptyIteration() {
		return emptyIteration;
	}

}
