/*
 * Fits the multi-schedule runner to the common case of one schedule. A single inner record is
 * added to the schedule list, and its getters and setters are exposed on the thread, so callers
 * set period, type and start time here. When due, the record runs on a pool thread and calls this
 * class's work method, which subclasses override; the default only logs and waits five seconds.
 */
package kz.dallazo.comps.threads;

import kz.dallazo.comps.utils.ExtendedPreferences;

/**
 * On the schedule working thread class. Base class to implement some regular
 * service work on specific schedule.
 */
@SuppressWarnings("unused")
public class OnTheScheduleWorkingThread extends MultiScheduleWorkingThread {
	@Deprecated
	public static final String SCHEDULE_PERIOD = "schedule.period";
	@Deprecated
	public static final String SCHEDULE_TYPE = "schedule.type";
	@Deprecated
	public static final String SCHEDULE_START_TYPE = "schedule.start.type";
	@Deprecated
	public static final String SCHEDULE_START_HOUR = "schedule.start.hour";
	@Deprecated
	public static final String SCHEDULE_START_MIN = "schedule.start.min";

	/**
	 * The field is set after super(name) returns and before the constructor body runs, so the
	 * record exists when the prefix is applied.
	 */
	private OnTheScheduleRecord scheduleRecord = new OnTheScheduleRecord("default");

	public OnTheScheduleWorkingThread() {
		this("OnTheScheduleWorkingThread");
	}

	public OnTheScheduleWorkingThread(String name) {
		// With null properties loadProps skips all loading, so the record keeps whatever values it
		// was built with.
		this(name, null, "default");
	}

	public OnTheScheduleWorkingThread(String name,
									  ExtendedPreferences props,
									  String prefix) {
		// The name-only parent constructor skips the max-await property, so waits here have no
		// cap.
		super(name);
		scheduleRecord.setPrefix(prefix);
		schedules.add(scheduleRecord);
		// Called after the record is added, so the props reach it and bind it to this thread.
		loadProps(props);
	}

	protected void work() {
		log.info("do some work: time = " + (System.currentTimeMillis() - startTime));
		// The wait needs this object's monitor; it stands in for five seconds of work.
		synchronized (this) {
			try {
				wait(5000); // 5 seconds
			} catch (InterruptedException e) {
				// The interrupt is logged but not re-raised, so the method ends normally and its
				// interrupt flag stays cleared.
				log.logStackTrace(e, "work");
			}
		}
		log.info("do some work: end");
	}

	public long getPeriod() {
		return scheduleRecord.getPeriod();
	}

	public void setPeriod(long period) {
		scheduleRecord.setPeriod(period);
	}

	public ScheduleType getScheduleType() {
		return scheduleRecord.getScheduleType();
	}

	public void setScheduleType(ScheduleType scheduleType) {
		// Each setter calls toString on its argument for logging, so a null argument throws
		// NullPointerException before the record changes.
		log.debug("scheduleType = %s", scheduleType.toString());
		scheduleRecord.setScheduleType(scheduleType);
	}

	public SchedulePeriod getSchedulePeriod() {
		return scheduleRecord.getSchedulePeriod();
	}

	public void setSchedulePeriod(SchedulePeriod schedulePeriod) {
		log.debug("schedulePeriod = %s", schedulePeriod.toString());
		scheduleRecord.setSchedulePeriod(schedulePeriod);
	}

	public ScheduleStartType getScheduleStartType() {
		return scheduleRecord.getScheduleStartType();
	}

	public void setScheduleStartType(ScheduleStartType scheduleStartType) {
		log.debug("scheduleStartType = %s", scheduleStartType.toString());
		scheduleRecord.setScheduleStartType(scheduleStartType);
	}

	public int getStartHour() {
		return scheduleRecord.getStartHour();
	}

	public void setStartHour(int startHour) {
		log.debug("startHour = %d", startHour);
		scheduleRecord.setStartHour(startHour);
	}

	public int getStartMin() {
		return scheduleRecord.getStartMin();
	}

	public void setStartMin(int startMin) {
		log.debug("startMin = %d", startMin);
		scheduleRecord.setStartMin(startMin);
	}

	public String getPrefix() {
		return scheduleRecord.getPrefix();
	}

	public void setPrefix(String prefix) {
		log.debug("prefix = %s", prefix);
		scheduleRecord.setPrefix(prefix);
	}

	private class OnTheScheduleRecord extends ScheduleRecord {

		public OnTheScheduleRecord(String prefix) {
			super(prefix);
		}

		@Override
		protected void work() {
			// The switch is checked again on the pool thread, so a record switched off after
			// submission only logs.
			if (isSwitchedOn()) {
				// inner structure protected method - need class
				OnTheScheduleWorkingThread.this.work();
			} else {
				log.info("Switched off");
			}
		}

	}

}
