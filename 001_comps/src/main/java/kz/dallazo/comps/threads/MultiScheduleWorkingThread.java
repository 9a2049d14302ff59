/*
 * Runs several schedules from one thread and hands each due record to a cached thread pool, so
 * schedules do not block each other. The run loop finds the earliest time over all records, sleeps
 * on the safe-interrupt latch until then, and submits every switched-on record due at that
 * instant. Only the loop thread reads and writes the timing fields and nextSchedules. After a safe
 * interrupt the loop ends and the pool is shut down in two stages.
 */
package kz.dallazo.comps.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kz.dallazo.comps.utils.DateConverter;
import kz.dallazo.comps.utils.ExtendedPreferences;

/**
 * Multi schedule working thread class. Some base class to implement some
 * regular service work for specific schedule(s). One thread - multi
 * schedule(s), one task / scheduler - one pool thread for task.
 */
public class MultiScheduleWorkingThread extends SafeInterruptableThread {

	/**
	 * Property key for the longest single sleep in ms; a shorter cap makes the loop wake and
	 * re-read the clock more often.
	 */
	private static final String SCHEDULE_MAX_WAIT_TIME = "schedule.max.await.time";

	protected List<ScheduleRecord> schedules = new ArrayList<ScheduleRecord>();
	
	/**
	 * Records that share the earliest due time, rebuilt after every dispatch; ties all run in the
	 * same cycle.
	 */
	private List<ScheduleRecord> nextSchedules = new ArrayList<ScheduleRecord>();

	private long currentTime;
	private long awaitTime;
	private long nextScheduleTime;
	/**
	 * Defaults to no cap when no properties are loaded, for example through the name-only
	 * constructor.
	 */
	private long maxAwaitTime = Long.MAX_VALUE;

	private ExecutorService pool;

	public MultiScheduleWorkingThread(String name) {
		super(name);
	}

	public MultiScheduleWorkingThread(String name,
			ExtendedPreferences props,
			List<ScheduleRecord> schedules) {
		super(name);
		this.schedules = schedules;
		loadScheduleProps(props);
		loadProps(props);
	}

	public MultiScheduleWorkingThread(String name,
			ExtendedPreferences props,
			ScheduleRecord schedule) {
		super(name);
		schedules.add(schedule);
		loadScheduleProps(props);
		loadProps(props);
	}

	private void loadScheduleProps(ExtendedPreferences props) {
		maxAwaitTime = props.getLong(SCHEDULE_MAX_WAIT_TIME, Long.MAX_VALUE);
		log.debug("max await time = %d", maxAwaitTime);
	}

	protected void loadProps(ExtendedPreferences props) {
		if (props != null) {
			for (ScheduleRecord rec : schedules) {
				rec.loadProps(props);
				// Binding each record back to this thread is repeated on every load, so records in
				// a shared list point at the thread that loaded them last.
				rec.setThread(this); // refresh thread for preload procedure
			}
		}
	}

	@Override
	public void run() {
		log.debug("run begin");
		
		log.debug("thread pool created");
		// A cached pool starts a new pool thread when none is free, so a long run of one record
		// does not delay another due record.
		pool = Executors.newCachedThreadPool(new MultiSchedulePoolThreadFactory(getName()));

		if (log.isDebugEnabled()) {
			log.debug("List of schedules for thread %s:", getName());
			for (ScheduleRecord schedule : schedules) {
				log.debug("   Schedule %s is switched %s",
						schedule.getPrefix(), ((schedule.isSwitchedOn())? "ON" : "OFF"));
			}
		}

		long waitTime = 0;

		// With an empty schedule list nextScheduleTime stays Long.MAX_VALUE, so the loop only
		// sleeps until a safe interrupt.
		calculateFirstTimeSchedules();

		label:
		for (;;) {
			log.debug("new cycle");

			currentTime = System.currentTimeMillis();

			if (currentTime >= nextScheduleTime) {

				for (ScheduleRecord scheduleRecord : nextSchedules) {
					if (scheduleRecord.isSwitchedOn()) {
						if (log.isDebugEnabled()) {
							String cts = DateConverter.convertMilsToDateTimeStr(currentTime);
							String nst = DateConverter.convertMilsToDateTimeStr(nextScheduleTime);
							log.debug("%s schedule trace: start schedule in thread pool (name = %s, now = %s, expected = %s)",
									getName(), scheduleRecord.getPrefix(), cts, nst);
						}
						// Records are Runnable tasks; submission returns at once, so a slow record
						// never delays this loop's timing.
						pool.execute(scheduleRecord);
					}
				}

				// The check comes after dispatch, so records already due still run once before the
				// thread stops.
				if (isThreadInterrupted()) {
					log.debug("Thread interrupted in work method");
					break label; // exit from loop if was pause
				}

				// calculate next schedules
				calculateNextSchedules(nextScheduleTime);
			}

			currentTime = System.currentTimeMillis();

			waitTime = nextScheduleTime - currentTime;

			// A non-positive wait means the next time is already past; continue loops back and
			// dispatches at once without sleeping.
			if (waitTime <= 0) {
				String cts = DateConverter.convertMilsToDateTimeStr(currentTime);
				String nst = DateConverter.convertMilsToDateTimeStr(nextScheduleTime);
				log.warn("%s schedule trace: no waiting (now = %s, expected = %s, delta = %d)",
						getName(), cts, nst, waitTime);
				// no waiting
				continue;
			}

			try {
				// Example: next run in 3600000 ms with a cap of 600000 gives a 600000 ms sleep,
				// then the loop re-checks and sleeps again.
				long aTime = Math.min(waitTime, maxAwaitTime);
				awaitTime = currentTime + aTime;

				if (log.isDebugEnabled()) {
					String cts = DateConverter.convertMilsToDateTimeStr(currentTime);
					String at = DateConverter.convertMilsToDateTimeStr(awaitTime);
					String nst = DateConverter.convertMilsToDateTimeStr(nextScheduleTime);
					log.debug("%s schedule trace: wait (now = %s, await = %s, next = %s, ms = %d/%d)",
							getName(), cts, at, nst, aTime, waitTime);
				}

				// The latch returns true only after safeInterruptThread; a plain timeout returns
				// false and the loop carries on.
				boolean waitInterrupted = waitForEvent(aTime);

				if (waitInterrupted) {
					log.debug("Thread was interrupted in waitForEvent");
					break label;
				} else {
					currentTime = System.currentTimeMillis();

					long delta = currentTime - awaitTime;

					// Waking more than one minute from the planned time, in either direction, is
					// logged as a warning.
					if (Math.abs(delta) > 60000) {
						String cts = DateConverter.convertMilsToDateTimeStr(currentTime);
						String at = DateConverter.convertMilsToDateTimeStr(awaitTime);
						log.warn("%s schedule trace: big delta (now = %s, expected = %s, delta = %d)",
								getName(), cts, at, delta);
					} else if (log.isDebugEnabled()) {
						String cts = DateConverter.convertMilsToDateTimeStr(currentTime);
						String at = DateConverter.convertMilsToDateTimeStr(awaitTime);
						log.debug("%s schedule trace: small delta (now = %s, expected = %s, delta = %d)",
								getName(), cts, at, delta);
					}
				}
			} catch (InterruptedException e) {
                log.debug("Interrupted exception");
				break label;
			}

		} // end of thread work

		log.debug("Shutdown the pool");
		// Tasks already submitted keep running; the loop thread waits up to four minutes, then
		// cancels and waits thirty seconds more.
		pool.shutdown(); // Disable new tasks from being submitted
		try {
			// Wait a while for existing tasks to terminate
			if (pool.awaitTermination(4, TimeUnit.MINUTES)) {
				log.debug("The pool is down");
			} else {
				log.warn("The pool still running after 4 minutes");
				pool.shutdownNow(); // Cancel currently executing tasks
				// Wait a while for tasks to respond to being cancelled
				if (pool.awaitTermination(30, TimeUnit.SECONDS)) {
					log.warn("The pool was forced to stop.");
				} else {
					log.error("The pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			log.debug("We have InterruptedException: shutdown the pool by force");
			// (Re-)Cancel if current thread also interrupted
			pool.shutdownNow();
			// Preserve interrupt status
			interrupt();
		}
		
		pool = null;
		log.debug("run end");
	}

	private void calculateFirstTimeSchedules() {
		nextScheduleTime = Long.MAX_VALUE;
		for (ScheduleRecord schedule : schedules) {
			long scheduleTime = schedule.calculateFirstScheduleTime();
			// A strictly earlier time restarts the due list; an equal time only adds to it.
			if (scheduleTime < nextScheduleTime) {
				nextScheduleTime = scheduleTime;
				nextSchedules.clear();
				nextSchedules.add(schedule);
			} else if (scheduleTime == nextScheduleTime) {
				nextSchedules.add(schedule); // add another one
			}
		}
	}

	private void calculateNextSchedules(long startTime) {
		nextScheduleTime = Long.MAX_VALUE;
		// Only the records that were due move on; the others keep their time.
		List<ScheduleRecord> due = new ArrayList<ScheduleRecord>(nextSchedules);
		for (ScheduleRecord schedule : schedules) {
			long scheduleTime = due.contains(schedule)
					? schedule.calculateNextScheduleTime(startTime) : schedule.getNextScheduleTime();
			if (scheduleTime < nextScheduleTime) {
				nextScheduleTime = scheduleTime;
				nextSchedules.clear();
				nextSchedules.add(schedule);
			} else if (scheduleTime == nextScheduleTime) {
				nextSchedules.add(schedule); // add another one
			}
		}
	}

}
