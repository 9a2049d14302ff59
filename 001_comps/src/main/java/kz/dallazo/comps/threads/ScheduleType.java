/*
 * How later run times are derived: a fixed-rate grid, an added delay, or a cron expression.
 */
package kz.dallazo.comps.threads;

public enum ScheduleType {
    FIXED_RATE,
    FIXED_DELAY,
    CRON
}
