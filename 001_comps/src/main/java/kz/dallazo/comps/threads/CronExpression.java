package kz.dallazo.comps.threads;

import java.text.ParseException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cron expression of five fields: minute 0-59, hour 0-23, day of month 1-31, month 1-12 and day of
 * week 0-7 (0 and 7 are Sunday). A field is '*', a number, a range a-b, any of these with a step
 * "/n" (a number n with a step runs from n to the field's maximum: 5/10 is 5,15,...,55), or a
 * comma list of these. When both day fields are restricted, a day matches if either does.
 * Times are whole minutes in the default time zone.
 */
public class CronExpression {

    private static final int[] MIN_VALUES = { 0, 0, 1, 1, 0 };
    private static final int[] MAX_VALUES = { 59, 23, 31, 12, 7 };
    private static final int MINUTE = 0, HOUR = 1, DAY_OF_MONTH = 2, MONTH = 3, DAY_OF_WEEK = 4;
    /**
     * The search for a match gives up after this many years; 8 covers 29 February across a
     * century that skips its leap year.
     */
    private static final int MAX_YEARS = 8;

    private final BitSet[] values = new BitSet[5];
    private final boolean dayOfMonthRestricted;
    private final boolean dayOfWeekRestricted;

    public CronExpression(String expression) throws ParseException {
        boolean[] starred = new boolean[5];
        Matcher m = Pattern.compile("\\S+").matcher(expression);
        int field = 0;
        while (m.find()) {
            if (field > DAY_OF_WEEK) {
                throw new ParseException("Too many fields in cron expression: " + expression, m.start());
            }
            values[field] = parseField(m.group(), m.start(), field);
            starred[field] = m.group().startsWith("*");
            field++;
        }
        if (field <= DAY_OF_WEEK) {
            throw new ParseException("Cron expression needs 5 fields: " + expression, expression.length());
        }
        // Sunday is both 0 and 7.
        if (values[DAY_OF_WEEK].get(7)) {
            values[DAY_OF_WEEK].set(0);
        }
        dayOfMonthRestricted = !starred[DAY_OF_MONTH];
        dayOfWeekRestricted = !starred[DAY_OF_WEEK];
    }

    private BitSet parseField(String text, int offset, int field) throws ParseException {
        BitSet result = new BitSet();
        int i = 0;
        while (true) {
            int beg, end;
            if (text.charAt(i) == '*') {
                beg = MIN_VALUES[field];
                end = MAX_VALUES[field];
                i++;
            } else {
                ValueSet vs = getValue(text, i, offset, field);
                beg = end = vs.value;
                i = vs.pos;
                if (i < text.length() && text.charAt(i) == '-') {
                    vs = getValue(text, i + 1, offset, field);
                    end = vs.value;
                    i = vs.pos;
                    if (end < beg) {
                        throw new ParseException("Bad range in cron expression: " + text, offset + i - 1);
                    }
                } else if (i < text.length() && text.charAt(i) == '/') {
                    end = MAX_VALUES[field];
                }
            }
            int step = 1;
            if (i < text.length() && text.charAt(i) == '/') {
                ValueSet vs = getNumber(text, i + 1, offset);
                step = vs.value;
                i = vs.pos;
                if (step < 1) {
                    throw new ParseException("Bad step in cron expression: " + text, offset + i - 1);
                }
            }
            for (int v = beg; v <= end; v += step) {
                result.set(v);
            }
            if (i == text.length()) {
                return result;
            }
            if (text.charAt(i) != ',' || i + 1 == text.length()) {
                throw new ParseException("Unexpected character in cron expression: " + text, offset + i);
            }
            i++;
        }
    }

    private ValueSet getValue(String text, int i, int offset, int field) throws ParseException {
        ValueSet vs = getNumber(text, i, offset);
        if (vs.value < MIN_VALUES[field] || vs.value > MAX_VALUES[field]) {
            throw new ParseException("Value " + vs.value + " out of range " + MIN_VALUES[field] + "-"
                    + MAX_VALUES[field] + " in cron expression: " + text, offset + i);
        }
        return vs;
    }

    private ValueSet getNumber(String text, int i, int offset) throws ParseException {
        ValueSet vs = new ValueSet();
        vs.pos = i;
        while (vs.pos < text.length() && Character.isDigit(text.charAt(vs.pos)) && vs.pos - i < 9) {
            vs.value = vs.value * 10 + (text.charAt(vs.pos) - '0');
            vs.pos++;
        }
        if (vs.pos == i) {
            throw new ParseException("Number expected in cron expression: " + text, offset + i);
        }
        return vs;
    }

    /**
     * The first whole minute strictly after the given time that matches, or null when none comes
     * within the next years.
     */
    public Date getNextValidTimeAfter(Date after) {
        Calendar c = Calendar.getInstance();
        c.setTime(after);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, 1);
        int lastYear = c.get(Calendar.YEAR) + MAX_YEARS;
        while (c.get(Calendar.YEAR) <= lastYear) {
            if (!values[MONTH].get(c.get(Calendar.MONTH) + 1)) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.add(Calendar.MONTH, 1);
            } else if (!isDayMatched(c)) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.add(Calendar.DATE, 1);
            } else if (!values[HOUR].get(c.get(Calendar.HOUR_OF_DAY))) {
                c.set(Calendar.MINUTE, 0);
                c.add(Calendar.HOUR_OF_DAY, 1);
            } else if (!values[MINUTE].get(c.get(Calendar.MINUTE))) {
                c.add(Calendar.MINUTE, 1);
            } else {
                return c.getTime();
            }
        }
        return null;
    }

    private boolean isDayMatched(Calendar c) {
        boolean dom = values[DAY_OF_MONTH].get(c.get(Calendar.DAY_OF_MONTH));
        boolean dow = values[DAY_OF_WEEK].get(c.get(Calendar.DAY_OF_WEEK) - 1);
        if (dayOfMonthRestricted && dayOfWeekRestricted) {
            return dom || dow;
        }
        return dom && dow;
    }
}
