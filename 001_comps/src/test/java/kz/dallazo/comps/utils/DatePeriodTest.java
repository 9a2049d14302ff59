/*
 * Checks DatePeriod across its day, week, month, quarter and year types. Building from a date,
 * from text and from the integer form must give equal periods; prev and next must keep periods
 * contiguous across the year's end; ISO week-based years must be handled at their edges; malformed
 * text must raise DatePeriodFormatException with a specific message.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DatePeriodTest {

    @Test
    void eachTypeFromADateAndFromText() throws DatePeriodFormatException {
        // text, first day, last day, toInt; 2024-05-17 is a Friday of ISO week 20
        String[][] expected = {
            {"2024-05-17", "2024-05-17", "2024-05-17", "20240517"},
            {"2024-W20", "2024-05-13", "2024-05-19", "202420"},
            {"2024-05", "2024-05-01", "2024-05-31", "202405"},
            {"2024-Q2", "2024-04-01", "2024-06-30", "20242"},
            {"2024", "2024-01-01", "2024-12-31", "2024"}};
        // One period per type, in the order of DatePeriodType.values(), which the expected rows
        // follow.
        List<DatePeriod> all = DatePeriod.createAllPeriodTypes(LocalDateTime.of(2024, 5, 17, 13, 45));
        assertEquals(List.of(DatePeriodType.values()),
                all.stream().map(DatePeriod::getPeriodType).collect(Collectors.toList()));
        for (int i = 0; i < expected.length; i++) {
            DatePeriod p = all.get(i);
            String[] e = expected[i];
            assertEquals(e[0], p.toString());
            assertEquals(LocalDate.parse(e[1]).atStartOfDay(), p.getBeg(), e[0]);
            // A period spans from the start of its first day to LocalTime.MAX on its last day.
            assertEquals(LocalDate.parse(e[2]).atTime(LocalTime.MAX), p.getEnd(), e[0]);
            // The integer packs the year with the text's other fields: 20240517, 202420 for week
            // 20, 202405, 20242 for Q2 and 2024.
            assertEquals(Integer.parseInt(e[3]), p.toInt());
            DatePeriod text = new DatePeriod(e[0]);
            assertEquals(p, text);
            assertEquals(p.getPeriodType(), text.getPeriodType());
            assertEquals(p, DatePeriod.fromInt(p.getPeriodType(), p.toInt()));
        }
        // Slash and dot also work as delimiters, and w and q may be lower case.
        assertEquals(all.get(0), new DatePeriod("2024/05.17"));
        assertEquals(all.get(1), new DatePeriod("2024-w20"));
        assertEquals(all.get(2), new DatePeriod("2024.05"));
        assertEquals(all.get(3), new DatePeriod("2024-q2"));
        // milliseconds are read in the default time zone
        long millis = DateUtils.localDateTimeToDate(LocalDateTime.of(2024, 5, 17, 23, 30)).getTime();
        assertEquals(all.get(0), new DatePeriod(millis, DatePeriodType.DAY));
    }

    @Test
    void stepsAcrossTheYearsEnd() throws DatePeriodFormatException {
        String[] previous = {"2024-12-31", "2024-W52", "2024-12", "2024-Q4", "2024"};
        List<DatePeriod> all = DatePeriod.createAllPeriodTypes(LocalDate.of(2025, 1, 1));
        for (int i = 0; i < previous.length; i++) {
            // Copies through the text so prev and next change only the copy, leaving the listed
            // period for comparison.
            DatePeriod p = new DatePeriod(all.get(i).toString());
            p.prev();
            assertEquals(previous[i], p.toString());
            // The stepped-back period ends one nanosecond before the later one begins, so there is
            // neither gap nor overlap.
            assertEquals(all.get(i).getBeg(), p.getEnd().plusNanos(1), previous[i]);
            p.next();
            assertEquals(all.get(i), p);
        }
    }

    @Test
    void weekBasedYearAtItsEdges() throws DatePeriodFormatException {
        // Monday 2024-12-30 opens 2025-W01
        DatePeriod w = new DatePeriod(LocalDate.of(2025, 1, 5), DatePeriodType.WEEK);
        assertEquals(LocalDate.of(2024, 12, 30).atStartOfDay(), w.getBeg());
        // getYear reports 2024, while getWeekYear, getWeek and toInt follow the week-based year
        // 2025.
        assertEquals(2024, w.getYear());
        assertEquals(2025, w.getWeekYear());
        assertEquals(1, w.getWeek());
        assertEquals(202501, w.toInt());
        assertEquals(w, DatePeriod.fromInt(DatePeriodType.WEEK, 202501));
        // 2020 has 53 weeks, its last ending on Sunday 2021-01-03; 2021 has 52
        DatePeriod w53 = new DatePeriod("2020-W53");
        assertEquals(LocalDate.of(2020, 12, 28).atStartOfDay(), w53.getBeg());
        assertEquals(LocalDate.of(2021, 1, 3).atTime(LocalTime.MAX), w53.getEnd());
        assertEquals(w53, new DatePeriod(LocalDate.of(2021, 1, 3), DatePeriodType.WEEK));
        // Called directly, week rejects the missing 53rd week with DateTimeException; from text,
        // the same case becomes "Bad week period format".
        assertThrows(DateTimeException.class, () -> DatePeriod.week(2021, 53));
    }

    @Test
    void rejectsBadText() {
        // Each text with the message its rejection must carry; a text of the right length can
        // still fail on delimiters, symbols, ranges or the calendar.
        String[][] bad = {
            {"2024-5", "Bad date period length"},
            {"2024-05x", "Bad date period length"},
            {"2024_05", "Bad period delimiter"},
            {"2024-05_17", "Bad period delimiter"},
            {"20x4", "Bad symbols in date period"},
            {"2024-0x", "Bad symbols in date period"},
            {"0000", "Bad year: 0"},
            {"2024-13", "Bad month: 13"},
            {"2024-Q5", "Bad quarter: 5"},
            {"2024-05-32", "Bad day: 32"},
            {"2023-02-30", "Bad day period"},
            {"2024-W60", "Bad week period format"},
            {"2021-W53", "Bad week period format"}};
        for (String[] b : bad) {
            DatePeriodFormatException e = assertThrows(DatePeriodFormatException.class,
                    () -> new DatePeriod(b[0]), b[0]);
            assertEquals(b[1], e.getMessage(), b[0]);
        }
        // the impossible day keeps its cause
        DatePeriod p = new DatePeriod();
        assertInstanceOf(DateTimeException.class, assertThrows(DatePeriodFormatException.class,
                () -> p.setPeriod("2023-02-30")).getCause());
    }
}
