/*
 * Checks CronExpression on concrete times. It covers getNextValidTimeAfter across hour, day,
 * month, year and leap-year boundaries, the rules for the two day fields, and the error offset of
 * each rejected expression. Times are converted in the default time zone, the same zone
 * CronExpression works in.
 */
package kz.dallazo.comps.threads;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CronExpressionTest {

    /**
     * A null expected value means that no matching time may be found.
     */
    static void assertNext(String expr, String after, String expected) throws ParseException {
        ZoneId zone = ZoneId.systemDefault();
        Date next = new CronExpression(expr).getNextValidTimeAfter(
                Date.from(LocalDateTime.parse(after).atZone(zone).toInstant()));
        assertEquals(expected == null ? null : LocalDateTime.parse(expected),
                next == null ? null : LocalDateTime.ofInstant(next.toInstant(), zone), expr + " after " + after);
    }

    @Test
    void nextTimeAcrossHourDayMonthAndYear() throws Exception {
        // The result must lie strictly after the given time, so 20:00 on 31 January moves to 20:00
        // on 1 February.
        assertNext("0 20 * * *", "2024-01-31T20:00", "2024-02-01T20:00");
        // Seconds are dropped before the one-minute step, so the search from 10:50:30 starts at
        // 10:51 and the next quarter hour is 11:00.
        assertNext("*/15 * * * *", "2024-03-10T10:50:30", "2024-03-10T11:00");
        assertNext("5,10-12 9 * * *", "2024-03-01T09:10", "2024-03-01T09:11");
        assertNext("5,10-12 9 * * *", "2024-03-01T09:12", "2024-03-02T09:05");
        // 8-18/5 gives the hours 8, 13 and 18, and 13:00 itself is not after 13:00.
        assertNext("0 8-18/5 * * *", "2024-03-01T13:00", "2024-03-01T18:00");
        // a number with a step runs to the field's maximum
        assertNext("5/10 * * * *", "2024-03-10T15:05", "2024-03-10T15:15");
        // 5/10 gives minutes 5, 15, ..., 55, so after :55 the next match is :05 of the next hour.
        assertNext("5/10 * * * *", "2024-03-10T15:55", "2024-03-10T16:05");
        assertNext("0 0 1 1 *", "2024-06-15T00:00", "2025-01-01T00:00");
        // From March 2025, the next 29 February is in 2028.
        assertNext("0 0 29 2 *", "2025-03-01T00:00", "2028-02-29T00:00");
        // 2024-01-19 is a Friday
        assertNext("30 8 * * 1-5", "2024-01-19T09:00", "2024-01-22T08:30");
        // 7 is read as Sunday, and the Sunday after Friday 19 January is the 21st.
        assertNext("0 0 * * 7", "2024-01-19T09:00", "2024-01-21T00:00");
        // only the week day restricted: both must hold (a Sunday in February)
        assertNext("0 0 * 2 0", "2024-01-19T09:00", "2024-02-04T00:00");
        // both day fields restricted: either matches (Sunday 8th, then Tuesday 10th)
        assertNext("0 0 10 * 0", "2024-09-01T00:00", "2024-09-08T00:00");
        assertNext("0 0 10 * 0", "2024-09-08T00:00", "2024-09-10T00:00");
        // Every value is allowed, so from 23:59 on 31 December the next minute rolls into the new
        // year.
        assertNext("0-59 0-23 1-31 1-12 0-7", "2024-12-31T23:59", "2025-01-01T00:00");
        // 30 February never occurs, so the search runs out of years and returns null.
        assertNext("0 0 30 2 *", "2024-01-01T00:00", null);
    }

    @Test
    void refusesBadExpressionsWithPosition() {
        // Each case pairs an expression with its expected error offset. Too few fields point at
        // the end of the text and an extra field at its start. A bad value points at its first
        // character, a bad range or zero step at the last digit read, and a stray comma or
        // character, or a missing number, at that place.
        Object[][] cases = { { "0 20 * *", 8 }, { "0 20 * * * *", 11 }, { "60 * * * *", 0 },
                { "0 24 * * *", 2 }, { "* * 0 * *", 4 }, { "* * * 13 *", 6 }, { "0 0 * * 8", 8 },
                { "a * * * *", 0 }, { "1-x * * * *", 2 }, { "5-1 * * * *", 2 }, { "*/0 * * * *", 2 },
                { "1, * * * *", 1 }, { "1,,2 * * * *", 2 }, { "1;2 * * * *", 1 }, { "", 0 } };
        for (Object[] c : cases) {
            ParseException e = assertThrows(ParseException.class, () -> new CronExpression((String) c[0]),
                    (String) c[0]);
            assertEquals(c[1], e.getErrorOffset(), (String) c[0]);
        }
    }
}
