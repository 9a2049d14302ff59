/*
 * Represents one calendar day, ISO week, month, quarter or year as a mutable pair of bounds
 * running from midnight of the first day to LocalTime.MAX of the last day. Every constructor,
 * factory and setter ends in setPeriod(LocalDate), which snaps any date inside the unit to that
 * unit's bounds according to the stored periodType, so periodType must be set before that call.
 * The String constructor reads back text in the forms toString prints, and fromInt reads back
 * integers from toInt. next and prev step to the neighbouring unit of the same type.
 */
package kz.dallazo.comps.utils;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DatePeriod {
    /**
     * These formatters are immutable java.time objects, so the static instances can be shared;
     * ANSI_DATE_FORMAT is used by getAnsiStrBeg and getAnsiStrEnd.
     */
    public static final DateTimeFormatter
                        DAY_OF_MONTH_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
                        DAY_OF_MONTH_FORMAT_INT = DateTimeFormatter.ofPattern("yyyyMMdd"),
                        MONTH_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM"),
                        MONTH_FORMAT_INT = DateTimeFormatter.ofPattern("yyyyMM"),
                        YEAR_FORMAT = DateTimeFormatter.ofPattern("yyyy"),
                        ANSI_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Prints the ISO week-based year rather than the calendar year, so the week starting Monday
     * 2024-12-30 prints as 2025-W01; the week is padded to two digits, giving the eight-character
     * text that setPeriod(String) accepts.
     */
    public static final DateTimeFormatter WEEK_FORMAT = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendValue(IsoFields.WEEK_BASED_YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
            .appendLiteral("-W")
            .appendValue(IsoFields.WEEK_OF_WEEK_BASED_YEAR, 2)
            .toFormatter();
    /**
     * Prints the year, then -Q and a single quarter digit, for example 2024-Q2, which is the
     * seven-character form that setPeriod(String) reads back.
     */
    public static final DateTimeFormatter QUARTER_FORMAT = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
            .appendLiteral("-Q")
            .appendValue(IsoFields.QUARTER_OF_YEAR, 1)
            .toFormatter();
    /**
     * Chooses how setPeriod(LocalDate) snaps a date; beg and end are always recomputed together
     * there, so the three fields stay consistent.
     */
    private DatePeriodType periodType;
    /**
     * beg is midnight of the first day and end is LocalTime.MAX (23:59:59.999999999) of the last
     * day, so both bounds are inclusive.
     */
    private LocalDateTime beg, end;
    
    /**
     * Creates a period of the current month.
     */
    public DatePeriod() {
        // Reads the system clock in the default time zone at construction time.
        setPeriod(LocalDateTime.now(), DatePeriodType.MONTH);
    }
    /**
     * Creates a period of the given type for the current date.
     */
    public DatePeriod(DatePeriodType periodType) {
        setPeriod(LocalDateTime.now(), periodType);
    }
    /**
     * Creates period from string.
     * @param period
     *        String with period or only partial part.
     *        Possible formats: YYYY-MM-DD, YYYY-MM, YYYY-Qn, YYYY-Wnn, YYYY.
     */
    public DatePeriod(String period) throws DatePeriodFormatException {
        setPeriod(period);
    }
    /**
     * Creates a period of type <pre>periodType</pre> for the date <pre>time</pre>.
     * @param time Date.
     * @param periodType Period type.
     */
    public DatePeriod(LocalDateTime time, DatePeriodType periodType) {
        setPeriod(time, periodType);
    }
    /**
     * Creates a period of type <pre>periodType</pre> for the date <pre>date</pre>.
     * @param date Date.
     * @param periodType Period type.
     */
    public DatePeriod(LocalDate date, DatePeriodType periodType) {
        setPeriod(date, periodType);
    }
    /**
     * Creates a period of type <pre>periodType</pre> for the date that corresponds to <pre>millis</pre>.
     * @param millis Time in milliseconds.
     * @param periodType Period type.
     */
    public DatePeriod(long millis, DatePeriodType periodType) {
        // The millisecond value is first converted by DateUtils, then snapped like any other
        // date-time.
        setPeriod(DateUtils.milliToLocalDateTime(millis),  periodType);
    }
    /**
     * Creates a period for all {@link DatePeriodType} for the specified date.
     * @param time Date.
     * @return List of {@link DatePeriod} for the date <pre>time</pre>.
     */
    public static List<DatePeriod> createAllPeriodTypes(LocalDateTime time) {
        return createAllPeriodTypes(time.toLocalDate());
    }
    /**
     * Creates a period for all {@link DatePeriodType} for the specified date.
     * @param date Date.
     * @return List of {@link DatePeriod} for the date <pre>date</pre>.
     */
    public static List<DatePeriod> createAllPeriodTypes(LocalDate date) {
        // Builds one period per DatePeriodType in declaration order, so the list is always DAY,
        // WEEK, MONTH, QUARTER, YEAR, and every period contains the given date.
        return Stream.of(DatePeriodType.values()).map(t -> new DatePeriod(date, t)).collect(Collectors.toList());
    }
    
    /**
     * Sets period from string.
     * @param period
     *        String with period or only partial part.
     *        Possible formats: YYYY-MM-DD, YYYY-MM, YYYY-Qn, YYYY-Wnn, YYYY.
     */
    public void setPeriod(String period) throws DatePeriodFormatException {
        // The format is chosen by string length alone: 7 for YYYY-MM or YYYY-Qn, 10 for
        // YYYY-MM-DD, 4 for YYYY and 8 for YYYY-Wnn. Any other length is rejected, including an
        // 8-character string without W, and a null string throws NullPointerException here.
        if (period.length() == 7) {
            // No delimiter is checked at index 4 in the quarter branch; the quarter digit is read
            // from index 6, so 2024-Q3 gives quarter 3.
            if (period.contains("-Q") || period.contains("-q")) {
                int
                    year    = extractYear(period),
                    quarter = extractQuarter(period);
                
                setQuarter(year, quarter);
            } else {
                // Index 4 may be '-', '/' or '.', so 2024/05 and 2024.05 both give month 5 of
                // 2024.
                checkDelimiter(period, 4);
                
                int
                    year    = extractYear(period),
                    month   = extractMonth(period);
                
                setMonth(year, month);
            }
        } else if (period.length() == 10) {
            // Both separators are checked separately and need not match, so 2024-05.17 is
            // accepted.
            checkDelimiter(period, 4);
            checkDelimiter(period, 7);
            
            int
                year    = extractYear(period),
                month   = extractMonth(period),
                day     = extractDay(period);
            
            // extractDay only checks the range 1..31, so an impossible date such as 2023-02-30
            // fails in LocalDate.of and becomes DatePeriodFormatException.
            try {
                setDay(year, month, day);
            } catch (DateTimeException e) {
                throw new DatePeriodFormatException("Bad day period", e);
            }
        } else if (period.length() == 4) {
            int year = extractYear(period);
            
            setYear(year);
        } else if (period.length() == 8 && (period.contains("-W") || period.contains("-w"))) {
            try {
                // Appending -1 selects the Monday of that ISO week: 2025-W01 becomes 2025-W01-1,
                // which parses to 2024-12-30. A week number the parser refuses, such as W60,
                // becomes DatePeriodFormatException.
                LocalDate d = LocalDate.parse(period + "-1", DateTimeFormatter.ISO_WEEK_DATE);
                
                // The parsed Monday is passed with the WEEK type, so the snapping code recomputes
                // the same Monday-to-Sunday bounds.
                setPeriod(LocalDateTime.of(d, LocalTime.MIDNIGHT), DatePeriodType.WEEK);
            } catch (DateTimeParseException e) {
                throw new DatePeriodFormatException("Bad week period format", e);
            }
        } else {
            throw new DatePeriodFormatException("Bad date period length");
        }
    }
    
    /**
     * Sets a period of type <pre>periodType</pre> for the date <pre>time</pre>.
     * @param time Date.
     * @param periodType Period type.
     */
    public void setPeriod(LocalDateTime time, DatePeriodType periodType) {
        // The type is stored first because the snapping overload reads periodType.
        this.periodType = periodType;
        
        setPeriod(time);
    }
    /**
     * Sets a period of type <pre>periodType</pre> for the date <pre>date</pre>.
     * @param date Date.
     * @param periodType Period type.
     */
    public void setPeriod(LocalDate date, DatePeriodType periodType) {
        this.periodType = periodType;
        
        setPeriod(date);
    }
    /**
     * Sets a period of type {@link #periodType} for the date <pre>time</pre>.
     * @param time Date.
     */
    public void setPeriod(LocalDateTime time) {
        // The time of day is dropped; the bounds depend only on the date.
        setPeriod(time.toLocalDate());
    }
    /**
     * Sets a period of type {@link #periodType} for the date <pre>date</pre>.
     * @param date Date.
     */
    public void setPeriod(LocalDate date) {
        // periodType must be non-null, because a switch on null throws NullPointerException; every
        // constructor sets it before reaching here.
        switch (periodType) {
            case DAY:
                beg = LocalDateTime.of(date, LocalTime.MIDNIGHT);
                end = LocalDateTime.of(date, LocalTime.MAX);
                break;
            case WEEK:
                // For Wednesday 2024-01-03 the week is Monday 2024-01-01 to Sunday 2024-01-07; a
                // week may cross a month or year boundary.
                beg = LocalDateTime.of(date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),  LocalTime.MIDNIGHT);
                end = LocalDateTime.of(date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)),      LocalTime.MAX);
                break;
            case MONTH:
                beg = LocalDateTime.of(date.with(TemporalAdjusters.firstDayOfMonth()),  LocalTime.MIDNIGHT);
                end = LocalDateTime.of(date.with(TemporalAdjusters.lastDayOfMonth()),   LocalTime.MAX);
                break;
            case QUARTER:
                // For 2024-05-17, May maps to April, so the quarter starts on 2024-04-01 and ends
                // on 2024-06-30, the last day of the month two months later.
                Month firstMonth = date.getMonth().firstMonthOfQuarter();
                // Changing the month can clamp the day (May 31 becomes April 30); this has no
                // effect, because the day is then set to 1.
                LocalDate firstDay = date.with(firstMonth).with(TemporalAdjusters.firstDayOfMonth());
                
                beg = LocalDateTime.of(firstDay, LocalTime.MIDNIGHT);
                end = LocalDateTime.of(firstDay.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth()), LocalTime.MAX);
                break;
            case YEAR:
                beg = LocalDateTime.of(date.with(TemporalAdjusters.firstDayOfYear()),   LocalTime.MIDNIGHT);
                end = LocalDateTime.of(date.with(TemporalAdjusters.lastDayOfYear()),    LocalTime.MAX);
                break;
        }
    }
    
    /**
     * Creates a date from the year, month and day.
     */
    public static LocalDateTime dayToDateTime(int year, int month, int day) {
        // LocalDate.of validates the month and day and throws DateTimeException on invalid values.
        return LocalDateTime.of(LocalDate.of(year, month, day), LocalTime.MIDNIGHT);
    }
    /**
     * Creates a day period from the year, month and day.
     */
    public static DatePeriod day(int year, int month, int day) {
        return new DatePeriod(dayToDateTime(year, month, day), DatePeriodType.DAY);
    }
    /**
     * Sets a day period from the year, month and day.
     */
    public void setDay(int year, int month, int day) {
        setPeriod(dayToDateTime(year, month, day), DatePeriodType.DAY);
    }
    /**
     * @return Day of month.
     */
    public int getDay() {
        // Reads from beg, so for a week, month, quarter or year it returns the first day of the
        // unit, not the day of the date originally given.
        return beg.getDayOfMonth();
    }
    /**
     * Creates a week date from year and week.
     */
    public static LocalDateTime weekToDateTime(int year, int week) {
        // Goes through the ISO-week text form, so the result is Monday midnight of that week,
        // which may fall in the previous calendar year.
        return week(year, week).getBeg();
    }
    /**
     * Creates a week period from year and week.
     */
    public static DatePeriod week(int year, int week) {
        try {
            // The checked DatePeriodFormatException becomes an unchecked DateTimeException that
            // keeps the cause. A year above 9999 prints as five digits, which makes the text too
            // long, so it is rejected this way.
            return new DatePeriod(weekToString(year, week));
        } catch (DatePeriodFormatException e){
            throw new DateTimeException(String.format("Bad week: year=%d, week=%d", year, week), e);
        }
    }
    /**
     * Sets a week period from year and week.
     */
    public void setWeek(int year, int week) {
        try {
            setPeriod(weekToString(year, week));
        } catch (DatePeriodFormatException e){
            throw new DateTimeException(String.format("Bad week: year=%d, week=%d", year, week), e);
        }
    }
    /**
     * @return Week of the week based year.
     */
    public int getWeek() {
        // Uses ISO week fields, so it pairs with getWeekYear rather than getYear: for the week
        // starting 2024-12-30 it returns 1, while getYear returns 2024.
        return beg.get(WeekFields.ISO.weekOfWeekBasedYear());
    }
    
    /**
     * Creates a date from the year and month.
     */
    public static LocalDateTime monthToDateTime(int year, int month) {
        return LocalDateTime.of(LocalDate.of(year, month, 1), LocalTime.MIDNIGHT);
    }
    /**
     * Creates a month period from the year and month.
     */
    public static DatePeriod month(int year, int month) {
        return new DatePeriod(monthToDateTime(year, month), DatePeriodType.MONTH);
    }
    /**
     * Sets a month period from the year and month.
     */
    public void setMonth(int year, int month) {
        setPeriod(monthToDateTime(year, month), DatePeriodType.MONTH);
    }
    /**
     * @return Month value.
     */
    public int getMonth() {
        return beg.getMonthValue();
    }
    /**
     * Creates a date from year and quarter.
     */
    public static LocalDateTime quarterToDateTime(int year, int quarter) {
        // Quarters 1..4 map to months 1, 4, 7 and 10; quarter 0 gives month -2 and quarter 5 gives
        // month 13, and LocalDate.of rejects both.
        int quarterMonth = quarterMonth(quarter);
        
        return LocalDateTime.of(LocalDate.of(year, quarterMonth, 1), LocalTime.MIDNIGHT);
    }
    /**
     * Creates a quarter period from year and quarter.
     */
    public static DatePeriod quarter(int year, int quarter) {
        return new DatePeriod(quarterToDateTime(year, quarter), DatePeriodType.QUARTER);
    }
    /**
     * Sets a quarter period from year and quarter.
     */
    public void setQuarter(int year, int quarter) {
        setPeriod(quarterToDateTime(year, quarter), DatePeriodType.QUARTER);
    }
    /**
     * @return Quarter of the year.
     */
    public int getQuarter() {
        // For the week starting 2024-12-30 this gives 4, from beg's calendar date, while
        // getWeekYear gives 2025.
        return beg.get(IsoFields.QUARTER_OF_YEAR);
    }
    /**
     * Creates a date from year.
     */
    public static LocalDateTime yearToDateTime(int year) {
        return LocalDateTime.of(LocalDate.of(year, 1, 1), LocalTime.MIDNIGHT);
    }
    /**
     * Creates a year period from year.
     */
    public static DatePeriod year(int year) {
        return new DatePeriod(yearToDateTime(year), DatePeriodType.YEAR);
    }
    /**
     * Sets a year period from the year.
     */
    public void setYear(int year) {
        setPeriod(yearToDateTime(year), DatePeriodType.YEAR);
    }
    /**
     * @return Year.
     */
    public int getYear() {
        return beg.getYear();
    }
    /**
     * @return Week based year.
     */
    public int getWeekYear() {
        // Can differ from getYear near New Year: the week starting 2024-12-30 has week-based year
        // 2025.
        return beg.get(IsoFields.WEEK_BASED_YEAR);
    }
    
    /**
     * Formats the period as a string.
     * @return String value of the period.
     */
    @Override
    public String toString() {
        // For four-digit years the output has the same shape that setPeriod(String) parses, so new
        // DatePeriod(p.toString()) rebuilds a period with the same bounds.
        String result = "";
        switch (periodType) {
            case DAY:
                result = DAY_OF_MONTH_FORMAT.format(beg);
                break;
            case MONTH:
                result = MONTH_FORMAT.format(beg);
                break;
            case QUARTER:
                result = QUARTER_FORMAT.format(beg);
                break;
            case YEAR:
                result = YEAR_FORMAT.format(beg);
                break;
            case WEEK:
                result = WEEK_FORMAT.format(beg);
                break;
        }
        return result;
    }
    
    /**
     * Convert to integer format.
     * @return Period as an integer.
     */
    public int toInt() {
        int result = 0;
        // Packs the period into decimal digits: 2024-05-17 gives 20240517, 2024-05 gives 202405,
        // 2024-Q2 gives 20242, and the week starting 2024-12-30 gives 202501, because it uses the
        // week-based year and week.
        switch (periodType) {
            case DAY:
                result = beg.getYear() * 10_000 + beg.getMonthValue() * 100 + beg.getDayOfMonth();
                break;
            case WEEK:
                result = beg.get(IsoFields.WEEK_BASED_YEAR) * 100 + beg.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                break;
            case MONTH:
                result = beg.getYear() * 100 + beg.getMonthValue();
                break;
            case QUARTER:
                result = beg.getYear() * 10 + beg.get(IsoFields.QUARTER_OF_YEAR);
                break;
            case YEAR:
                result = beg.getYear();
                break;
        }
        return result;
    }
    /**
     * Creates a period from integer format.
     * @return Period from integer format.
     */
    public static DatePeriod fromInt(DatePeriodType type, int value) {
        // A null type throws NullPointerException at the switch; invalid packed parts make the
        // factories throw DateTimeException.
        DatePeriod result = null;
        switch (type) {
            case DAY:
                // Unpacks 20240517: tmp = 202405 and year = 2024, so month = 202405 - 202400 = 5
                // and day = 20240517 - 20240500 = 17.
                int tmp = value / 100, year = tmp / 100;
                
                result = day(year, tmp - year * 100, value - tmp * 100);
                break;
            case WEEK:
                // year is the variable declared in the DAY case, since switch cases share one
                // scope; it is assigned here before use. 202501 splits into year 2025 and week 1,
                // which rebuilds the week starting 2024-12-30.
                year = value / 100;
                
                result = week(year, value - year * 100);
                break;
            case MONTH:
                year = value / 100;
                
                result = month(year, value - year * 100);
                break;
            case QUARTER:
                // quarter is stored as a single trailing digit, see toInt()
                year = value / 10;
                
                result = quarter(year, value - year * 10);
                break;
            case YEAR:
                result = year(value);
                break;
        }
        return result;
    }
    /**
     * Move to the next data unit.
     */
    public void next() {
        // Steps from beg, the first day of the unit, so adding a month never hits a short-month
        // clamp: 2024-01-01 plus one month is 2024-02-01. The one-argument setPeriod keeps the
        // current periodType.
        switch (periodType) {
            case DAY:
                setPeriod(beg.plusDays(1));
                break;
            case WEEK:
                setPeriod(beg.plusWeeks(1));
                break;
            case MONTH:
                setPeriod(beg.plusMonths(1));
                break;
            case QUARTER:
                // A quarter is stepped as three months from its first day, which lands on the
                // first day of the next quarter.
                setPeriod(beg.plus(3, ChronoUnit.MONTHS));
                break;
            case YEAR:
                setPeriod(beg.plusYears(1));
                break;
        }
    }
    /**
     * Move to the previous data unit.
     */
    public void prev() {
        // Mirrors next: stepping back from the first day of the unit always lands inside the
        // previous unit of the same type.
        switch (periodType) {
            case DAY:
                setPeriod(beg.minusDays(1));
                break;
            case WEEK:
                setPeriod(beg.minusWeeks(1));
                break;
            case MONTH:
                setPeriod(beg.minusMonths(1));
                break;
            case QUARTER:
                setPeriod(beg.minus(3, ChronoUnit.MONTHS));
                break;
            case YEAR:
                setPeriod(beg.minusYears(1));
                break;
        }
    }
    
    /**
     * @return Start time.
     */
    public LocalDateTime getBeg() {
        return beg;
    }
    /**
     * @return End time.
     */
    public LocalDateTime getEnd() {
        return end;
    }
    /**
     * @return Get ANSI date & time.
     */
    public String getAnsiStrBeg() {
        // Formats to whole seconds, so end prints as 23:59:59 even though it carries nanoseconds.
        return beg.format(ANSI_DATE_FORMAT);
    }
    /**
     * @return Get ANSI date & time.
     */
    public String getAnsiStrEnd() {
        return end.format(ANSI_DATE_FORMAT);
    }
    /**
     * @return Period type.
     */
    public DatePeriodType getPeriodType() {
        return periodType;
    }
    
    @Override
    public int hashCode() {
        // Only the bounds take part, which matches equals.
        return Objects.hash(beg, end);
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        // Equality compares the bounds only. Each type spans a different number of days (1, 7, 28
        // to 31, 90 to 92, 365 or 366), so equal bounds also mean equal types.
        DatePeriod other = (DatePeriod) obj;
        return
            Objects.equals(beg, other.beg) &&
            Objects.equals(end, other.end);
    }
    
    private static String weekToString(int year, int week) {
        // Zero-pads to the YYYY-Wnn form; year 2025 and week 1 give 2025-W01.
        return String.format("%04d-W%02d", year, week);
    }
    /**
     * Checks if the string contains valid period delimiter on given position.
     * @param period
     *        String with period.
     * @param pos
     *        Delimiters expected position.
     * @throws DatePeriodFormatException
     */
    private void checkDelimiter(String period, int pos) throws DatePeriodFormatException {
        // Callers pass only positions 4 and 7 of strings whose length is 7 or 10, so the substring
        // is always in range.
        String delimiter = period.substring(pos, pos + 1);
        if (!delimiter.equals("-") && !delimiter.equals("/") && !delimiter.equals("."))
            throw new DatePeriodFormatException("Bad period delimiter");
    }
    /**
     * Extract year from the first 4 symbols in the string.
     * @param period
     *        String with period.
     * @return Parsed integer.
     * @throws DatePeriodFormatException
     */
    private int extractYear(String period) throws DatePeriodFormatException {
        int year = 0;
        // When StringUtil.isOnlyDigits rejects the four characters, the error is Bad symbols in
        // date period; 0000 passes that check, parses to 0 and fails the positive-year test.
        String yearStr = period.substring(0, 4);
        if (StringUtil.isOnlyDigits(yearStr))  {
            try {
                year = Integer.parseInt(yearStr);
                // This exception leaves the try unchanged, because the catch only handles
                // NumberFormatException.
                if (year <= 0)
                    throw new DatePeriodFormatException("Bad year: " + year);
            } catch (NumberFormatException e) {
                throw new DatePeriodFormatException("Number format error", e);
            }
        } else {
            throw new DatePeriodFormatException("Bad symbols in date period");
        }
        return year;
    }
    /**
     * Extract month from characters with index 5 and 6 in the string.
     * @param period
     *        String with period.
     * @return
     *        Parsed integer.
     * @throws DatePeriodFormatException
     */
    private int extractMonth(String period) throws DatePeriodFormatException {
        int month = 0;
        // Reads characters 5 and 6, so the month must have two digits; 2024-5 has length 6 and
        // never reaches here.
        String monthStr = period.substring(5, 7);
        if (StringUtil.isOnlyDigits(monthStr)) {
            try {
                month = Integer.parseInt(monthStr);
                if (month < 1 || month > 12)
                    throw new DatePeriodFormatException("Bad month: " + month);
            } catch (NumberFormatException e) {
                throw new DatePeriodFormatException("Number format error", e);
            }
        } else {
            throw new DatePeriodFormatException("Bad symbols in date period");
        }
        return month;
    }
    /**
     * Extract quarter information from the symbols starting at index 6 in the string.
     * @param period
     *        String with period.
     * @return
     *        Parsed integer.
     * @throws DatePeriodFormatException
     */
    private int extractQuarter(String period) throws DatePeriodFormatException {
        int quarter = 0;
        // Reads everything from index 6 to the end, which for the seven-character input is the
        // single quarter digit.
        String quarterStr = period.substring(6);
        if (StringUtil.isOnlyDigits(quarterStr)) {
            try {
                quarter = Integer.parseInt(quarterStr);
                if (quarter < 1 || quarter > 4)
                    throw new DatePeriodFormatException("Bad quarter: " + quarter);
            } catch (NumberFormatException e) {
                throw new DatePeriodFormatException("Number format error", e);
            }
        } else {
            throw new DatePeriodFormatException("Bad symbols in date period");
        }
        return quarter;
    }
    /**
     * Gets the first month of the quarter.
     * @param quarter
     *        Quarter number.
     * @return Month number.
     */
    private static int quarterMonth(int quarter) {
        // Quarter 3 gives (3 - 1) * 3 + 1 = 7, July.
        return (quarter - 1) * 3 + 1;
    }
    /**
     * Extract day of the month information from symbols with index 8 and 9 in the string.
     * @param period
     *        String with period.
     * @return
     *        Parsed integer.
     * @throws DatePeriodFormatException
     */
    private int extractDay(String period) throws DatePeriodFormatException {
        int day = 0;
        // Reads characters 8 and 9, the day of the month in YYYY-MM-DD.
        String dayStr = period.substring(8, 10);
        if (StringUtil.isOnlyDigits(dayStr)) {
            try {
                day = Integer.parseInt(dayStr);
                if (day < 1 || day > 31)
                    throw new DatePeriodFormatException("Bad day: " + day);
            } catch (NumberFormatException e) {
                throw new DatePeriodFormatException("Number format error", e);
            }
        } else {
            throw new DatePeriodFormatException("Bad symbols in date period");
        }
        return day;
    }
}
