/*
 * Start modes for the first run of a non-cron schedule, each carrying a minute step. NEXT_* add
 * that many minutes to the current minute, and ROUND_* move to the next multiple of it within the
 * hour. NOW, FIXED_TIME and CUSTOM_MIN carry 0 and do not use the step.
 */
package kz.dallazo.comps.threads;

public enum ScheduleStartType {

    NOW(0),
    FIXED_TIME(0),
    CUSTOM_MIN(0),
    NEXT_MIN(1),
    NEXT_5_MIN(5),
    NEXT_10_MIN(10),
    NEXT_20_MIN(20),
    NEXT_30_MIN(30),
    NEXT_HOUR(60),
    ROUND_MIN(1),
    ROUND_5_MIN(5),
    ROUND_10_MIN(10),
    ROUND_20_MIN(20),
    ROUND_30_MIN(30),
    ROUND_HOUR(60);

    private int min;

    ScheduleStartType(int min) {
        this.min = min;
    }

    public int getMin() {
        return min;
    }

    public boolean isNext() {
        return this == NEXT_MIN || this == NEXT_5_MIN || this == NEXT_10_MIN || this == NEXT_20_MIN
            || this == NEXT_30_MIN || this == NEXT_HOUR;
    }

    public boolean isRound() {
        return this == ROUND_MIN || this == ROUND_5_MIN || this == ROUND_10_MIN || this == ROUND_20_MIN
            || this == ROUND_30_MIN || this == ROUND_HOUR;
    }
}
