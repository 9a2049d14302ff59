/*
 * Fixed scheduling intervals, each holding its length in milliseconds and read back through
 * getPeriod; CUSTOM carries zero.
 */
package kz.dallazo.comps.threads;

public enum SchedulePeriod {
    CUSTOM(0),
    
//SECONDS
    SECOND(1000),
    SECONDS_10(10000),
    SECONDS_30(30000),
//MINUTES
    MINUTE(60000),
    MINUTES_5(5 * 60000),
    MINUTES_10(10 * 60000),
    MINUTES_15(15 * 60000),
    MINUTES_20(20 * 60000),
    MINUTES_30(30 * 60000),
//HOURS
    HOUR(60 * 60000),
    HOURS_3(3 * 60 * 60000),
    HOURS_6(6 * 60 * 60000),
    HOURS_12(12 * 60 * 60000),
//DAYS
    DAY(24 * 60 * 60000),
    DAYS_2(2 * 24 * 60 * 60000),
    DAYS_3(3 * 24 * 60 * 60000),
    DAYS_4(4 * 24 * 60 * 60000),
    DAYS_5(5 * 24 * 60 * 60000),
    DAYS_6(6 * 24 * 60 * 60000),
//WEEKS (7 days)
    WEEK(7 * 24 * 60 * 60000),
    WEEKS_2(2 * 7 * 24 * 60 * 60000),
    WEEKS_3(3 * 7 * 24 * 60 * 60000),
    /**
     * The L suffix makes this product a long, because as an int 2,419,200,000 would exceed
     * Integer.MAX_VALUE.
     */
    WEEKS_4(4 * 7 * 24 * 60 * 60000L);

    
    /**
     * Milliseconds, for example MINUTES_5 gives 5 * 60000 = 300000.
     */
    private long period;
    
    private SchedulePeriod(long period) {
        this.period = period;
    }

    public long getPeriod() {
        return period;
    }
};
