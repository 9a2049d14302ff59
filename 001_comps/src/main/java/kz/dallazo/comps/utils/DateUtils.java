/*
 * Conversions between java.util.Date, epoch milliseconds and java.time values in the default time
 * zone, and the shared java.time formatters for the patterns DateConverter names.
 */
package kz.dallazo.comps.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {
    public static final DateTimeFormatter DDMMYYYY = DateTimeFormatter.ofPattern(DateConverter.SHORT_DATE_FORMAT);
    public static final DateTimeFormatter DDMMYYYY_TIME = DateTimeFormatter.ofPattern(DateConverter.DATE_TIME_FORMAT);
    public static final DateTimeFormatter ANSI = DatePeriod.ANSI_DATE_FORMAT;

    public static Date localDateTimeToDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Goes through getTime(), since java.sql.Date.toInstant() throws.
     */
    public static LocalDate dateToLocalDate(Date date) {
        return dateToLocalDateTime(date).toLocalDate();
    }

    public static LocalDateTime dateToLocalDateTime(Date date) {
        return milliToLocalDateTime(date.getTime());
    }

    public static LocalDateTime milliToLocalDateTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }
}
