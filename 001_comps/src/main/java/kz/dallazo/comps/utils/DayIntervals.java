/*
 * Decides whether an instant falls inside one of a set of daily time intervals parsed from a text
 * description, and remembers the first interval that matched. isIntercepted reduces the instant to
 * an offset from its local midnight. It then filters each Interval by time of day, day of month,
 * last day of month, day of week and working or holiday status, using the WorkingDaysCalendar when
 * one is set. getBegTime and getEndTime report the matched interval's bounds on that day and are
 * non-zero only after a call to isIntercepted that returned true.
 */
package kz.dallazo.comps.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kz.dallazo.comps.utils.dayintervalparser.DayIntervalParser;
import kz.dallazo.comps.utils.dayintervalparser.Interval;
import kz.dallazo.comps.utils.dayintervalparser.ParseException;

public class DayIntervals {
    private List<Interval> intervals = new ArrayList<Interval>();
    private Interval currentInterval = null;
    /**
     * Uses the default time zone and locale; every helper resets it with setTimeInMillis before
     * reading, so the order of the helper calls does not affect results.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Local midnight of the instant last passed to isIntercepted; getBegTime and getEndTime add
     * interval values to it.
     */
    private long baseMillis = 0;
    private WorkingDaysCalendar workingDaysCalendar;
    
    /**
     * Null or blank text clears the intervals, and trimmed text of one or two characters is
     * rejected. Otherwise the untrimmed text goes to the parser, and the parser's list replaces
     * the current one.
     */
    public void setIntervals(String intdesc) throws ParseException {
        if (intdesc == null) {
            intervals.clear();
        } else {
            String tmp = intdesc.trim();
            if (tmp.length() > 0) {
                if (tmp.length() < 3) throw new ParseException("Bad description string for intervals");
                
                DayIntervalParser parser = DayIntervalParser.getInstance(intdesc);
                intervals = parser.getIntervals();
            } else {
                intervals.clear();
            }
        }
    }
    
    public boolean isIntercepted(long millis) {
        // Cleared first, so a call that matches nothing leaves getBegTime and getEndTime returning
        // 0.
        currentInterval = null;
        if (isEmpty()) return false;
        baseMillis = calculateBaseMillis(millis);
        for (Interval rec : intervals) {
            // Intervals are tried in list order, and the first one that passes every filter wins;
            // each is given the offset since local midnight.
            if (rec.isIntercepted(millis - baseMillis)) {
                int dayOfMonth = calculateDayOfMonth(millis);
                if (rec.isForMonthDay(dayOfMonth)) {
                    if (rec.isLast()) {
                        // An interval marked last matches only the month's last day; on any other
                        // day the next interval is tried.
                        if (dayOfMonth != calculateLastDayOfMonth(millis)) continue;
                    }
                    int dayOfWeek = calculateDayOfWeek(millis);
                    if (rec.isForDay(dayOfWeek)) {
                        // Holiday intervals match only non-working days, working intervals only
                        // working days, and an interval with neither flag matches any day.
                        if (rec.isHoliday()) {
                            if (!isWorkingDay(millis, dayOfWeek)) {
                                currentInterval = rec;
                                return true;
                            }
                        } else if (rec.isWorking()) {
                            if (isWorkingDay(millis, dayOfWeek)) {
                                currentInterval = rec;
                                return true;
                            }
                        } else {
                            currentInterval = rec;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    private boolean isWorkingDay(long millis, int dayOfWeek) {
        if (workingDaysCalendar == null) {
            // Without a calendar, Monday through Friday count as working days.
            return dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY;
        }
        
        return workingDaysCalendar.isWorkingDay(new Date(millis));
    }
    
    private long calculateBaseMillis(long millis) {
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    private int calculateDayOfWeek(long millis) {
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    private int calculateDayOfMonth(long millis) {
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    private int calculateLastDayOfMonth(long millis) {
        calendar.setTimeInMillis(millis);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    
    public long getBegTime() {
        // Returns 0 when nothing matched; otherwise the interval's start value plus the matched
        // day's local midnight.
        return (currentInterval == null ? 0 : currentInterval.getBeg() + baseMillis);
    }
    
    public long getEndTime() {
        return (currentInterval == null ? 0 : currentInterval.getEnd() + baseMillis);
    }
    
    public boolean isEmpty() {
        return intervals.size() < 1;
    }
    
    public void setWorkingDaysCalendar(WorkingDaysCalendar workingDaysCalendar) {
        this.workingDaysCalendar = workingDaysCalendar;
    }
}
