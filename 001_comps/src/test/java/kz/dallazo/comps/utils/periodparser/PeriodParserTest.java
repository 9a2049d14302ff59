/*
 * Tests PeriodParser.parse, which turns period text in several formats into a PeriodParserHelper
 * with start and end date-times and a PeriodType. Bad input is reported through exceptions whose
 * messages follow the language argument. beg and end give the first and last instant of a day.
 * check compares all three results at once and names the input in any failure.
 */
package kz.dallazo.comps.utils.periodparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class PeriodParserTest {

    private static LocalDateTime beg(int y, int m, int d) {
        return LocalDate.of(y, m, d).atStartOfDay();
    }

    private static LocalDateTime end(int y, int m, int d) {
        // LocalTime.MAX is 23:59:59.999999999, so a period's end covers its whole last day.
        return LocalDate.of(y, m, d).atTime(LocalTime.MAX);
    }

    private static void check(String text, LocalDateTime beg, LocalDateTime end, PeriodType type)
            throws ParseException {
        PeriodParserHelper h = PeriodParser.parse(text, "ru");
        assertEquals(beg, h.getBegDate(), text);
        assertEquals(end, h.getEndDate(), text);
        assertEquals(type, h.getType(), text);
    }

    @Test
    void parsesEachKindOfPeriod() throws ParseException {
        // A full date gives a DAY from midnight to the last nanosecond.
        check("01.02.2023", beg(2023, 2, 1), end(2023, 2, 1), PeriodType.DAY);
        // a single time covers its whole second
        check("1.2.23 9:05", beg(2023, 2, 1).withHour(9).withMinute(5),
                beg(2023, 2, 1).withHour(9).withMinute(5).withNano(999_999_999), PeriodType.TIME);
        // two-digit years: 00-49 are 20xx, 50-99 are 19xx
        check(" 31.12.99 -\t01.01.00 ", beg(1999, 12, 31), end(2000, 1, 1), PeriodType.DAY_PERIOD);
        // a time on the first value makes the pair a time period
        check("01.02.2023 10:30-05.02.2023", beg(2023, 2, 1).withHour(10).withMinute(30),
                end(2023, 2, 5), PeriodType.TIME_PERIOD);
        // A time end covers its whole second, so the period ends at 10:30:16.999999999.
        check("01.02.2023 10:30:15 - 01.02.2023 10:30:16", beg(2023, 2, 1).withHour(10)
                .withMinute(30).withSecond(15), end(2023, 2, 1).withHour(10).withMinute(30)
                .withSecond(16), PeriodType.TIME_PERIOD);
        // less than a second apart falls back to TIME
        check("01.02.2023 10:30 - 01.02.2023 10:30:00", beg(2023, 2, 1).withHour(10).withMinute(30),
                end(2023, 2, 1).withHour(10).withMinute(30).withSecond(0), PeriodType.TIME);
        // "02.24" is read as February 2024, which ends on the 29th because it is a leap year.
        check("02.24", beg(2024, 2, 1), end(2024, 2, 29), PeriodType.MONTH);
        // A month range across a year ends on the last day of the end month.
        check("11.2022-02.2023", beg(2022, 11, 1), end(2023, 2, 28), PeriodType.MONTH_PERIOD);
        check("2023", beg(2023, 1, 1), end(2023, 12, 31), PeriodType.YEAR);
        check("2022 - 2023", beg(2022, 1, 1), end(2023, 12, 31), PeriodType.YEAR_PERIOD);
        // A day start with a month end is still a MONTH_PERIOD, running from the given day to the
        // month's last day.
        check("15.01.2023-02.2023", beg(2023, 1, 15), end(2023, 2, 28), PeriodType.MONTH_PERIOD);
    }

    @Test
    void parsesWordsInAnyCaseFromTheClock() throws ParseException {
        // Each row holds the same day word in English and in Russian, in mixed case, for shifts
        // -1, 0 and 1; the "en" argument does not stop Russian words being read.
        String[][] words = {{"Yesterday", "ВЧЕРА"}, {"TODAY", "сегодня"}, {"tomorrow", "Завтра"}};
        for (int shift = -1; shift <= 1; shift++) {
            for (String word : words[shift + 1]) {
                LocalDate day = LocalDate.now().plusDays(shift);
                PeriodParserHelper h = PeriodParser.parse(word, "en");
                if (!day.equals(LocalDate.now().plusDays(shift))) {
                    // midnight passed during the parse
                    h = PeriodParser.parse(word, "en");
                    day = LocalDate.now().plusDays(shift);
                }
                assertEquals(day.atStartOfDay(), h.getBegDate(), word);
                assertEquals(day.atTime(LocalTime.MAX), h.getEndDate(), word);
                assertEquals(PeriodType.DAY, h.getType(), word);
            }
        }
    }

    @Test
    void givesWhereClauses() throws ParseException {
        PeriodParserHelper h = PeriodParser.parse("01.02.2023 - 05.02.2023", "ru");
        // The single clause quotes both bounds as "yyyy-MM-dd HH:mm:ss", so the end's nanoseconds
        // are cut to 23:59:59; with a column name it becomes two comparisons.
        assertEquals("'2023-02-01 00:00:00' AND '2023-02-05 23:59:59'", h.getSingleWhereClause());
        assertEquals("d >= '2023-02-01 00:00:00' AND d <= '2023-02-05 23:59:59'",
                h.getSingleWhereClause("d"));
    }

    @Test
    void reportsErrorsInRussianAndEnglish() {
        // Each row holds the input, its Russian message and its English message; these are value
        // errors thrown as PeriodParserException.
        String[][] ranges = {
            {"05.02.2023-01.02.2023", "Начало периода позднее чем его конец",
                "The beginning of the period is later than its end"},
            {"13.2023", "Верные месяцы: 1-12", "Valid months: 1-12"},
            {"01.2023 - 13.2023", "Верные месяцы: 1-12", "Valid months: 1-12"},
            {"29.02.2023", "Количество дней в выбранном месяце: 28",
                "Number of days in the selected month: 28"},
            {"01.02.2023 24:00", "Верные часы: 0-23", "Valid hours: 0-23"}};
        for (String[] r : ranges) {
            assertEquals(r[1], assertThrows(PeriodParserException.class,
                    () -> PeriodParser.parse(r[0], "ru")).getMessage(), r[0]);
            assertEquals(r[2], assertThrows(PeriodParserException.class,
                    () -> PeriodParser.parse(r[0], "en")).getMessage(), r[0]);
        }
        // the whole text is checked before any value, so "13.2023 -" is malformed, not out of range
        for (String text : new String[] {null, "", "abc", "2023 -", "today - tomorrow",
                "01.02.2023 10:5", "13.2023 -", "1.2.2023 2023"}) {
            // Malformed text raises ParseException with a fixed message and a cause: "10:5" lacks
            // a second minute digit, "1.2.2023 2023" has a stray year, and day words cannot form a
            // range.
            ParseException ru = assertThrows(ParseException.class, () -> PeriodParser.parse(text, "ru"));
            assertEquals("Неправильно заполнено поле периода", ru.getMessage(), text);
            assertNotNull(ru.getCause(), text);
            assertEquals("The period field is filled in incorrectly", assertThrows(
                    ParseException.class, () -> PeriodParser.parse(text, "en")).getMessage(), text);
        }
    }
}
