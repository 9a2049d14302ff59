/*
 * Checks DayIntervals, which parses a semicolon-separated list of time ranges, each optionally
 * limited in parentheses to week days, month days, LAST, HOLIDAY or working, and then tells
 * whether an instant falls in one of them. After a match getBegTime and getEndTime give that
 * range's bounds on the matched day; after a miss getBegTime gives 0.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import kz.dallazo.comps.utils.dayintervalparser.ParseException;

class DayIntervalsTest {

    /**
     * Reads the text as a local date-time in the default zone, so expected bounds compare directly
     * with the milliseconds DayIntervals reports.
     */
    static long at(String localDateTime) {
        return LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static DayIntervals parse(String text) throws ParseException {
        DayIntervals d = new DayIntervals();
        d.setIntervals(text);
        return d;
    }

    @Test
    void matchesIssueExampleAndReportsBoundsOfMatchedDay() throws Exception {
        // Bare hours such as 9-18 mean whole hours, and bounds may carry seconds.
        DayIntervals d = parse("13:00-14:00; 22:00-23:59:59 (SA, SU); 9-18 (1-5, LAST)");
        // 2024-01-15 is a Monday, 2024-01-27 a Saturday
        assertTrue(d.isIntercepted(at("2024-01-15T13:30:00")));
        assertEquals(at("2024-01-15T13:00:00"), d.getBegTime());
        assertEquals(at("2024-01-15T14:00:00"), d.getEndTime());
        // 22:30 on a Monday lies outside 9-18, and the late range applies only on Saturday and
        // Sunday.
        assertFalse(d.isIntercepted(at("2024-01-15T22:30:00")));
        assertEquals(0, d.getBegTime());
        assertTrue(d.isIntercepted(at("2024-01-27T22:30:00")));
        assertEquals(at("2024-01-27T23:59:59"), d.getEndTime());
    }

    @Test
    void filtersByWeekDaysMonthDaysAndLast() throws Exception {
        // Noon inside 9-18 in any zone: the reference midnight is local (mend).
        DayIntervals d = parse("9-18 (LAST); 10-11 (mo, We)");
        assertTrue(d.isIntercepted(at("2024-01-31T12:00:00")));
        assertEquals(at("2024-01-31T09:00:00"), d.getBegTime());
        assertTrue(d.isIntercepted(at("2024-02-29T12:00:00")));
        // 17 January is a Wednesday but not the month's last day, and noon lies outside 10-11.
        assertFalse(d.isIntercepted(at("2024-01-17T12:00:00")));
        // LAST on another day goes on to the next interval (mend)
        assertTrue(d.isIntercepted(at("2024-01-17T10:30:00")));
        assertEquals(at("2024-01-17T10:00:00"), d.getBegTime());
        assertTrue(d.isIntercepted(at("2024-01-15T10:30:00")));
        assertFalse(d.isIntercepted(at("2024-01-16T10:30:00")));

        // Numbers are month days; the reversed 20-10 is read as 10 to 20, so the 5th and 15th
        // match while the 9th and 21st do not.
        d = parse("8-9 (5, 20-10)");
        assertTrue(d.isIntercepted(at("2024-03-05T08:30:00")));
        assertTrue(d.isIntercepted(at("2024-03-15T08:30:00")));
        assertFalse(d.isIntercepted(at("2024-03-09T08:30:00")));
        assertFalse(d.isIntercepted(at("2024-03-21T08:30:00")));
    }

    @Test
    void holidayAndWorkingFollowWeekendOrCalendar() throws Exception {
        DayIntervals d = parse("8-9 (HOLIDAY); 10-11 (working)");
        long monMorning = at("2024-01-15T08:30:00"), monLate = at("2024-01-15T10:30:00");
        // 15 January 2024 is a Monday, 27 January a Saturday.
        long satMorning = at("2024-01-27T08:30:00"), satLate = at("2024-01-27T10:30:00");
        // Without a calendar, weekend days count as holidays and week days as working.
        assertTrue(d.isIntercepted(satMorning));
        assertFalse(d.isIntercepted(monMorning));
        assertTrue(d.isIntercepted(monLate));
        assertFalse(d.isIntercepted(satLate));

        LocalDate holiday = LocalDate.of(2024, 1, 15);
        // Once a calendar is set, it alone decides: the Monday becomes a holiday and the Saturday
        // a working day.
        d.setWorkingDaysCalendar(date -> !DateUtils.dateToLocalDate(date).equals(holiday));
        assertTrue(d.isIntercepted(monMorning));
        assertFalse(d.isIntercepted(monLate));
        assertTrue(d.isIntercepted(satLate));
        assertFalse(d.isIntercepted(satMorning));
    }

    @Test
    void swapsReversedRefusesBadTextAndClearsOnBlank() throws Exception {
        // A reversed range is swapped to 09:00-18:00 rather than wrapping past midnight.
        DayIntervals d = parse("18:00-09:00");
        assertTrue(d.isIntercepted(at("2024-01-15T12:00:00")));
        assertEquals(at("2024-01-15T09:00:00"), d.getBegTime());
        assertEquals(at("2024-01-15T18:00:00"), d.getEndTime());

        for (String bad : new String[] { "10:00-10:00", "24-1", "9:60-10", "9-10:00:60", "9-10 (32)",
                "9-10 (0)", "9-10 (XX)", "9-10;", "9-10 (MO", "9 10", "9-10 ()", "12", "99999999999-1" }) {
            assertThrows(ParseException.class, () -> d.setIntervals(bad), bad);
        }
        // a refused text leaves the intervals as they were
        assertTrue(d.isIntercepted(at("2024-01-15T12:00:00")));
        // Blank text clears the intervals, after which nothing matches.
        d.setIntervals("  ");
        assertTrue(d.isEmpty());
        assertFalse(d.isIntercepted(at("2024-01-15T12:00:00")));
    }
}
