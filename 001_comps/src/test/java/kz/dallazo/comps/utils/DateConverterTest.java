/*
 * Checks DateConverter's conversions between text and Date, which refuse malformed or rolled-over
 * text, its SQL range builders, Russian and English month names by grammatical case, and
 * fieldDifference, which counts whole calendar units between two dates in either direction.
 */
package kz.dallazo.comps.utils;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MONTH;
import static kz.dallazo.comps.utils.DateConverter.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateConverterTest {

    @Test
    void convertsWithTheRoundTripCheck() {
        Date d = convertStrToDate("29.02.2024");
        assertEquals("2024-02-29", convertDateToAnsi(d));
        Date dt = convertStrToDate("05.03.2024 10:15:00");
        assertEquals("2024-03-05 10:15:00", convertDateTimeToAnsi(dt));
        assertEquals(dt, convertAnsiToDateTime("2024-03-05 10:15:00"));
        // A month abbreviation with a two-digit year gives the first day of that month.
        assertEquals(convertDmyToDate(1, 3, 2024), convertStrToDate("MAR 24"));
        // A space-padded single-digit year is read as 05.
        assertEquals(convertDmyToDate(1, 7, 2005), convertMMMYYToDate("JLY  5"));
        // Two-digit years split between 89 and 90: 89 becomes 2089, 90 becomes 1990.
        assertEquals(convertDmyToDate(1, 1, 2089), convertDmyToDate2k(1, 1, 89));
        assertEquals(convertDmyToDate(1, 1, 1990), convertDmyToDate2k(1, 1, 90));
        // lenient parsing rolls these over; the round trip rejects them
        for (String bad : new String[] {"29.02.2023", "31.02.2023", "05.03.2024 24:00:00",
                "05.03.2024x", "5.03.2024", "Mar 24", "MAR XX"}) {
            assertNull(convertStrToDate(bad), bad);
        }
        assertNull(convertAnsiToDateTime("2024-02-30"));
        // Empty text counts as valid for isDateStrValid but not for isDateStrValidS.
        assertTrue(isDateStrValid(""));
        assertFalse(isDateStrValidS(""));
        assertTrue(isValidateDateTime("05.03.2024"));
        // A bare date is accepted, while a date-time without seconds is refused.
        assertFalse(isValidateDateTime("05.03.2024 10:15"));
        // Adding days keeps only the date, here crossing into the new year; adding minutes to a
        // bare date starts from its midnight.
        assertEquals("01.01.2024", addDaysToStr("31.12.2023 10:00:00", 1));
        assertEquals("30.12.2023 23:59:00", addMinutesToStr("31.12.2023", -1));
    }

    @Test
    void buildsSqlRanges() {
        // The range ends before the day after the last date, so the whole last day is included.
        assertEquals("F >= '2023-12-01' and F < '2024-01-01'",
                getPeriodDateToAnsi("F", "01.12.2023", "31.12.2023"));
        // Surrounding spaces are trimmed; a bare start date gets 00:00:00, a bare end date
        // 23:59:59, and an empty bound drops its half of the condition.
        assertEquals("F >= '2024-03-01 00:00:00' and F <= '2024-03-31 12:00:00'",
                getPeriodDateTimeToAnsi("F", " 01.03.2024 ", "31.03.2024 12:00:00"));
        assertEquals("F <= '2024-03-31 23:59:59'", getPeriodDateTimeToAnsi("F", "", "31.03.2024"));
        assertEquals("F >= '2024-03-01 00:00:00'", getPeriodDateTimeToAnsi("F", "01.03.2024", ""));
        assertEquals("", getPeriodDateTimeToAnsi("F", "", ""));
    }

    @Test
    void namesMonthsInEachCase() {
        String[][] march = {{"NOMINATIVE", "март", "March"}, {"GENITIVE", "марта", "March"},
            {"INSTRUMENTAL", "мартом", "March"}, {"PREPOSITIONAL", "марте", "March"},
            {"ADJECTIVE_NEUTER", "мартовское", "March"}, {"SHORT", "мар", "Mar"}};
        for (String[] m : march) {
            StringManager.Case c = StringManager.Case.valueOf(m[0]);
            // Month numbers start at 0, so 2 is March; the English names ignore the case except
            // SHORT.
            assertEquals(m[1], convertMonthIntToStr(2, true, c));
            assertEquals(m[2], convertMonthIntToStr(2, false, c));
        }
        assertEquals("декабрём", convertDateToMonthStr(convertDmyToDate(5, 12, 2024), true,
                StringManager.Case.INSTRUMENTAL));
        assertEquals("марта", getRussianMonth("05.03.2024", true));
        assertEquals("март", getRussianMonth("05.03.2024", false));
        // Russian names match regardless of letter case, in nominative or genitive form; English
        // text or null gives -1.
        assertEquals(2, convertRussianMonthToInt("Марта"));
        assertEquals(4, convertRussianMonthToInt("МАЙ"));
        assertEquals(-1, convertRussianMonthToInt("Mar"));
        assertEquals(-1, convertRussianMonthToInt(null));
    }

    @Test
    void fieldDifferenceForwardsAndBackwards() {
        Date s = convertDmyToDate(1, 1, 2024);
        // The end date is moved to 12:00:00 so hour and day differences differ.
        Date e = truncateTo(convertDmyToDate(6, 1, 2024), 12, 0, 0);
        assertEquals(5, fieldDifference(s, e, DAY_OF_MONTH));
        assertEquals(-5, fieldDifference(e, s, DAY_OF_MONTH));
        // Five days and twelve hours make 132 hours.
        assertEquals(132, fieldDifference(s, e, HOUR_OF_DAY));
        assertEquals(-132, fieldDifference(e, s, HOUR_OF_DAY));
        assertEquals(0, fieldDifference(s, s, DAY_OF_MONTH));
        // 24 years of 365 days plus the leap days of 2000, 2004, 2008, 2012, 2016 and 2020 give
        // 8766.
        assertEquals(8766, fieldDifference(convertDmyToDate(1, 1, 2000), s, DAY_OF_MONTH));
        assertEquals(-8766, fieldDifference(s, convertDmyToDate(1, 1, 2000), DAY_OF_MONTH));
        // calendar months: 31 Jan + 1 month is 29 Feb, 31 Mar - 1 month is 29 Feb
        Date j31 = convertDmyToDate(31, 1, 2024), f28 = convertDmyToDate(28, 2, 2024);
        Date f29 = convertDmyToDate(29, 2, 2024), m31 = convertDmyToDate(31, 3, 2024);
        assertEquals(1, fieldDifference(j31, f29, MONTH));
        // One month after 31 January already passes 28 February, so no whole month fits.
        assertEquals(0, fieldDifference(j31, f28, MONTH));
        assertEquals(-1, fieldDifference(m31, f29, MONTH));
        // Going back, 29 February minus one month is 29 January, short of 31 January, so the count
        // is 0; 31 March minus two months lands exactly on 31 January.
        assertEquals(0, fieldDifference(f29, j31, MONTH));
        assertEquals(-2, fieldDifference(m31, j31, MONTH));
    }
}
