/*
 * Computes when a scheduled task should next run, and serves as the Runnable base whose run()
 * hands control to a subclass's work(). loadProps reads the record's settings under
 * "<prefix>.schedule.*" keys. calculateFirstScheduleTime then fixes the first run, and each later
 * calculateNextScheduleTime call steps forward from it. Both calculations write the shared
 * nextScheduleTime field, which the fixed-rate step reads back. Both also push any result that
 * lands inside a configured break to a time after that break.
 */
package kz.dallazo.comps.threads;

import java.util.Calendar;
import java.util.Date;

import kz.dallazo.comps.utils.DateConverter;
import kz.dallazo.comps.utils.DayIntervals;
import kz.dallazo.comps.utils.ExtendedPreferences;
import kz.dallazo.comps.utils.Log4JLoggerWrapper;
import kz.dallazo.comps.utils.dayintervalparser.ParseException;

public abstract class ScheduleRecord implements Runnable {

    public static final String SCHEDULE_PERIOD = "schedule.period";
    public static final String SCHEDULE_CUSTOM_PERIOD = "schedule.custom.period";
    public static final String SCHEDULE_TYPE = "schedule.type";
    public static final String SCHEDULE_START_TYPE = "schedule.start.type";
    public static final String SCHEDULE_START_HOUR = "schedule.start.hour";
    public static final String SCHEDULE_START_MIN = "schedule.start.min";
    public static final String SCHEDULE_BREAKS = "schedule.breaks";
    public static final String SCHEDULE_CRON = "schedule.cron";
    public static final String SCHEDULE_SWITCHED_ON = "schedule.switched.on";

    /**
     * Built from the runtime class, so each subclass logs under its own class name.
     */
    protected Log4JLoggerWrapper log = new Log4JLoggerWrapper(this.getClass());

    private static final String DEFAULT_CRON_EXPRESSION = "0 20 * * *";

    /**
     * Every settings key is looked up as this prefix, a dot, and one of the schedule.* constants.
     */
    private String prefix;

    private ScheduleType scheduleType = ScheduleType.FIXED_RATE;
    private ScheduleStartType scheduleStartType = ScheduleStartType.NOW;

    private SchedulePeriod schedulePeriod = SchedulePeriod.MINUTE;
    /**
     * Kept in step with schedulePeriod, except for CUSTOM, where it holds the value read from
     * schedule.custom.period.
     */
    private long period = SchedulePeriod.MINUTE.getPeriod();

    private int startHour;
    private int startMin;

    /**
     * Last computed run time in epoch milliseconds; written by both calculation paths and by
     * setNextScheduleTime.
     */
    private long nextScheduleTime;
    private boolean switchedOn = true;

    /**
     * Break intervals in which no run may be scheduled; filled from the schedule.breaks setting.
     */
    private DayIntervals dayInts = new DayIntervals();

    /**
     * Set only for CRON schedules, by loadProps.
     */
    private CronExpression cron;
    protected ExtendedPreferences appProps;

    /**
     * Supplies the interrupt flag read by isThreadInterrupted; given through setThread.
     */
    private MultiScheduleWorkingThread thread;

    // ===================================================================
    // CONSTRUCTOR
    // ===================================================================

    public ScheduleRecord(String prefix) {
        this.prefix = prefix;
    }

    // ===================================================================
    // METHODS
    // ===================================================================

    @Override
    public void run() {
        work();
    }

    protected abstract void work();

    public void loadProps(ExtendedPreferences props) {

        // сохраняем ссылку на настройки приложения (может понадобиться обработчику)
        appProps = props;

        // Missing keys fall back to the defaults given here, so an empty settings store yields an
        // enabled, every-minute, fixed-rate record that starts now. A stored name that matches no
        // enum constant makes valueOf throw IllegalArgumentException, which loadProps does not
        // catch.
        switchedOn = props.getBoolean(addPrefix(prefix, SCHEDULE_SWITCHED_ON),  true);

        // период
        schedulePeriod = SchedulePeriod.valueOf(props.get(addPrefix(prefix, SCHEDULE_PERIOD),
            SchedulePeriod.MINUTE.toString())
        );
        // тип расписания
        scheduleType = ScheduleType.valueOf(props.get(addPrefix(prefix, SCHEDULE_TYPE),
            ScheduleType.FIXED_RATE.toString())
        );
        // какое расписание, такой старт
        scheduleStartType = ScheduleStartType.valueOf(props.get(addPrefix(prefix, SCHEDULE_START_TYPE),
            ScheduleStartType.NOW.toString())
        );

        startHour = props.getInt(addPrefix(prefix, SCHEDULE_START_HOUR), 0);
        startMin = props.getInt(addPrefix(prefix, SCHEDULE_START_MIN), 0);

        // breaks
        try {
            // A missing key passes null to setIntervals; a parse failure is only logged, and
            // loading goes on with the remaining settings.
            String breaks = props.get(addPrefix(prefix, SCHEDULE_BREAKS), null);
            dayInts.setIntervals(breaks);
            if (breaks!=null)
                log.debug("breaks: %s", breaks);
        } catch (ParseException e) {
            log.logStackTrace(e, "Load DayIntervals in loadProps");
        }

        // если выбран period = CUSTOM
        if (schedulePeriod == SchedulePeriod.CUSTOM) {
            // The period is in milliseconds, since the calculations add it straight to
            // epoch-millisecond times; without the key, the MINUTE period is used.
            period = props.getLong(addPrefix(prefix, SCHEDULE_CUSTOM_PERIOD), SchedulePeriod.MINUTE.getPeriod());
            log.debug("custom period: %d", period);
        } else {
            period = schedulePeriod.getPeriod();
            log.debug("period: %d", period);
        }

        // The cron expression is parsed only for CRON schedules; other types never touch the cron
        // field.
        if (scheduleType ==  ScheduleType.CRON) {

            // read cron expression
            String cronExpression = props.get(addPrefix(prefix, SCHEDULE_CRON), DEFAULT_CRON_EXPRESSION);
            log.debug("loaded cron expression: %s", cronExpression);

            try {
                // If the stored expression fails to parse, the default expression is tried; if
                // that fails too, cron keeps whatever value it held before this call.
                cron = new CronExpression(cronExpression);
            } catch (java.text.ParseException e) {
                log.logStackTrace(e, "loadProps");
                // откат к выражению по умолчанию
                try {
                    cron = new CronExpression(DEFAULT_CRON_EXPRESSION);
                } catch (java.text.ParseException e1) {
                    log.logStackTrace(e1, "loadProps(noIdea)");
                }

            }

        }
    }

    /**
     * For example, prefix "export" and SCHEDULE_PERIOD give "export.schedule.period".
     */
    private String addPrefix(final String prefix, final String param) {
        return prefix + "." + param;
    }

    /**
     * Starts from the current clock; while the candidate falls inside a break, it recomputes from
     * the end time that dayInts reports. If the recomputed time equals that end time exactly, as
     * with start type NOW, where the candidate is the input itself, the loop warns and returns it,
     * since recomputing from the same instant would give it again.
     */
    public long calculateFirstScheduleTime() {
        long result = doCalculateFirstScheduleTime(currentTimeMillis());
        while (dayInts.isIntercepted(result)) {
            result = doCalculateFirstScheduleTime(dayInts.getEndTime());
            if (result == dayInts.getEndTime()) {
                log.warn("FirstScheduleTime equal to interval last time: %s",
                    DateConverter.convertMilsToDateTimeStr(result));
                break;
            } else {
                if (log.isDebugEnabled())
                    log.debug("BREAK found from %s to %s. SKIP to %s (first)",
                        DateConverter.convertMilsToDateTimeStr(dayInts.getBegTime()),
                        DateConverter.convertMilsToDateTimeStr(dayInts.getEndTime()),
                        DateConverter.convertMilsToDateTimeStr(result)
                        );
            }
        }
        return result;
    }

    /**
     * Protected so a subclass can supply a different clock to calculateFirstScheduleTime.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private long doCalculateFirstScheduleTime(long currentTimeMillis) {

        // NOW matches none of the branches below, so it leaves this input value as the result.
        nextScheduleTime = currentTimeMillis;
        if (scheduleType==ScheduleType.CRON) {
            // CRON ignores the start type and takes the cron object's next valid time after the
            // given instant.
            nextScheduleTime = cron.getNextValidTimeAfter(new Date(currentTimeMillis)).getTime();

        } else {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);

            // FIXED_TIME example: with startHour 8, startMin 30 and an input of 09:00, today's
            // 08:30 is earlier, so one day is added, giving 08:30 tomorrow; an input of exactly
            // 08:30:00.000 is kept as is.
            if (scheduleStartType == ScheduleStartType.FIXED_TIME) {
                log.debug("fixed_time");
                calendar.set(Calendar.HOUR_OF_DAY, startHour);
                calendar.set(Calendar.MINUTE, startMin);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                while (calendar.getTimeInMillis() < nextScheduleTime) {
                    calendar.add(Calendar.DATE,1);
                }
                nextScheduleTime = calendar.getTimeInMillis();

            } else if (scheduleStartType.isNext()) {
                log.debug("next");
                // ищем время старта следующих kMIN минут
                calendar.set(Calendar.SECOND,0);
                calendar.set(Calendar.MILLISECOND,0);
                // NEXT_5_MIN at 10:37:42 drops the seconds and adds 5 minutes, giving 10:42:00;
                // NEXT_HOUR adds 60 minutes.
                calendar.add(Calendar.MINUTE, scheduleStartType.getMin());
                nextScheduleTime = calendar.getTimeInMillis();
            } else if (scheduleStartType.isRound()) {
                log.debug("round");
                // ищем время старта следующего периода 00,kMIN мин до 59,60
                calendar.set(Calendar.SECOND,0);
                calendar.set(Calendar.MILLISECOND,0);
                // Rounds the current minute down to a multiple of the step, then moves one step
                // on: ROUND_5_MIN at 10:37 gives 37/5=7, then (7+1)*5=40, so 10:40:00.
                int mins = ((calendar.get(Calendar.MINUTE) / scheduleStartType.getMin())+1)*scheduleStartType.getMin();
                log.debug("mins = %d (%d/%d = %d)", mins, calendar.get(Calendar.MINUTE), scheduleStartType.getMin(), (calendar.get(Calendar.MINUTE) / scheduleStartType.getMin()));
                // A result of 60 means the next boundary is the top of the following hour:
                // ROUND_5_MIN at 10:57 gives 60, so the time becomes 11:00. ROUND_HOUR always
                // lands here, since any minute divided by 60 is 0 and (0+1)*60 is 60.
                if (mins > 59) {
                    mins = 0;
                    calendar.add(Calendar.HOUR, 1);
                    log.debug("hour added, mins = 0");
                }
                calendar.set(Calendar.MINUTE, mins);
                nextScheduleTime = calendar.getTimeInMillis();
                log.debug("ROUND_%d: mins = %d, time = %s", scheduleStartType.getMin(), mins, DateConverter.convertMilsToDateTimeStr(nextScheduleTime));
            } else if (scheduleStartType == ScheduleStartType.CUSTOM_MIN) {
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // CUSTOM_MIN anchors to startMin within the current hour, which may lie before the
                // input.
                calendar.set(Calendar.MINUTE, startMin);
                nextScheduleTime = calendar.getTimeInMillis();

                // The branch is chosen by the schedulePeriod constant's own length, not by the
                // period field. Below an hour, the time steps by period until it is not before the
                // input: startMin 15, a ten-minute period and an input of 10:40 go 10:15, 10:25,
                // 10:35, 10:45.
                if (schedulePeriod.getPeriod()<SchedulePeriod.HOUR.getPeriod()) {
                    while (nextScheduleTime < currentTimeMillis) {
                        calendar.add(Calendar.MILLISECOND, (int) period);
                        nextScheduleTime = calendar.getTimeInMillis();
                    }
                } else {
                    // At most one hour is added here: startMin 15 with an input of 10:40 gives
                    // 11:15.
                    if (nextScheduleTime < currentTimeMillis) {
                        log.debug("add hour");
                        calendar.add(Calendar.HOUR, 1);
                        nextScheduleTime = calendar.getTimeInMillis();
                    }
                }
            }
        }

        return nextScheduleTime;
    }

    /**
     * Same break-skipping loop as the first calculation, but it starts from the caller's time and
     * has no debug trace.
     */
    public long calculateNextScheduleTime(long currentTimeMillis) {
        long result = doCalculateNextScheduleTime(currentTimeMillis);
        while (dayInts.isIntercepted(result)) {
            result = doCalculateNextScheduleTime(dayInts.getEndTime());
            if (result == dayInts.getEndTime()) {
                log.warn("NextScheduleTime equal to interval last time: %s",
                    DateConverter.convertMilsToDateTimeStr(result));
                break;
            }
        }
        return result;
    }

    private long doCalculateNextScheduleTime(long currentTimeMillis) {

        // FIXED_RATE steps the previous nextScheduleTime by whole periods until it is strictly
        // after the input, keeping runs on the grid set by the first time. For example, a previous
        // time of 10:00, a one-minute period and an input of 10:02:30 give 10:01, 10:02, then
        // 10:03. It relies on nextScheduleTime already holding a time from
        // calculateFirstScheduleTime or setNextScheduleTime.
        if (scheduleType == ScheduleType.FIXED_RATE) {
            while (nextScheduleTime <= currentTimeMillis) {
                nextScheduleTime += period;
            }
        } else if (scheduleType ==  ScheduleType.CRON) {

            nextScheduleTime =  cron.getNextValidTimeAfter(new Date(currentTimeMillis)).getTime();

        } else {
            // FIXED_DELAY lands here: the next run is one period after the given time, whatever
            // the earlier schedule was.
            nextScheduleTime = currentTimeMillis + period;
        }
        return nextScheduleTime;
    }

    // ===================================================================
    // GETTERS/SETTERS
    // ===================================================================

    public long getNextScheduleTime() {
        return nextScheduleTime;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public ScheduleStartType getScheduleStartType() {
        return scheduleStartType;
    }

    public SchedulePeriod getSchedulePeriod() {
        return schedulePeriod;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public long getPeriod() {
        return period;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setScheduleStartType(ScheduleStartType scheduleStartType) {
        this.scheduleStartType = scheduleStartType;
    }

    public void setSchedulePeriod(SchedulePeriod schedulePeriod) {
        this.schedulePeriod = schedulePeriod;
        // as in loadProps: CUSTOM keeps the period given by setPeriod
        if (schedulePeriod != SchedulePeriod.CUSTOM)
            this.period = schedulePeriod.getPeriod();
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public void setNextScheduleTime(long nextScheduleTime) {
        this.nextScheduleTime = nextScheduleTime;
    }

    public boolean isSwitchedOn() {
        return switchedOn;
    }

    public void setThread(MultiScheduleWorkingThread thread) {
        this.thread = thread;
    }

    /**
     * Reads the flag from the thread given to setThread, which must be set before this is called.
     */
    protected boolean isThreadInterrupted() { return thread.isThreadInterrupted(); }

}
