package kz.dallazo.comps.utils.periodparser;

import java.time.LocalDateTime;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import kz.dallazo.comps.utils.DateUtils;
import kz.dallazo.comps.utils.StringManager;

/**
 * Collects the begin and end of a parsed period through the setters, in input order; checkDates
 * must run before the getters are used, because endDate may still be null.
 */
public class PeriodParserHelper {

    private StringManager.Lang lang;

    private static enum ParserState {

        /**
         * Режим парсинга первого значения.
         */
        FIRST,
        /**
         * Режим парсинга второго значения.
         */
        SECOND,
        /**
         * Конец парсинга: пришли на вход два значения парсинга.
         */
        END
    }

    /**
     * Advances FIRST -> SECOND on the first day, month or year and SECOND -> END on the second;
     * setTime never moves it.
     */
    private ParserState state = ParserState.FIRST;
    private LocalDateTime begDate;
    private LocalDateTime endDate;
    private PeriodType type = PeriodType.TIME;

    private StringManager stringManager;

    public PeriodParserHelper() {
        this(null);
    }

    public PeriodParserHelper(String lang) {
        this(lang, true);
    }

    /**
     * lang may be null when guess finds no match; ss and sf then fall back to the manager's
     * default language.
     */
    public PeriodParserHelper(String lang, boolean useStringManager) {
        this.lang = StringManager.Lang.guess(lang);
        if (useStringManager) {
            this.stringManager = StringManager.getManager("period_parser");
        }
    }

    private String ss(String text) {
        if (stringManager == null) {
            return text;
        }
        return lang == null ? stringManager.s(text) : stringManager.s(text,
                lang);
    }
    
    /**
     * Without a string manager the text itself is the format pattern, so its placeholders must
     * match args.
     */
    private String sf(String text, Object... args) {
        if (stringManager == null) {
            return String.format(text, args);
        }
        return lang == null ? stringManager.f(text, args) : stringManager.s(
                text, lang, args);
    }

    /**
     * Установить время первой или второй даты в зависимости от типа парсера.
     */
    public void setTime(String hour, String min, String sec) throws PeriodParserException {
        // A time in SECOND only fills the end's time of day, so it needs a date already set there;
        // in FIRST and END it changes the begin time.
        switch (state) {
            case SECOND: {
                // вторая дата: значит, это интервал времени
                setTime(false, hour, min, sec);
                type = PeriodType.TIME_PERIOD;
                break;
            }
            default: {
                setTime(true, hour, min, sec);
                type = PeriodType.TIME;
                break;
            }
        }
    }

    /**
     * Установить время первой или второй даты.
     */
    public void setTime(boolean beg, String hour, String min, String sec)
            throws PeriodParserException {
        // A non-numeric part throws NumberFormatException, not PeriodParserException.
        int h = Integer.parseInt(hour);
        if (h < 0 || h > 23) {
            throw new PeriodParserException(ss("Верные часы: 0-23"));
        }
        int m = Integer.parseInt(min);
        if (m < 0 || m > 59) {
            throw new PeriodParserException(ss("Верные минуты: 0-59"));
        }
        int sc = Integer.parseInt(sec);
        if (sc < 0 || sc > 59) {
            throw new PeriodParserException(ss("Верные секунды: 0-59"));
        }

        if (beg) {
            // begDate or endDate must already hold a date, otherwise this throws
            // NullPointerException.
            begDate = setTime(begDate, beg, h, m, sc);
        } else {
            endDate = setTime(endDate, beg, h, m, sc);
        }
    }

    private LocalDateTime setTime(LocalDateTime dt, boolean beg, int h, int m, int sc) {
        // The end gets 999_999_999 ns so an inclusive range covers the whole last second, e.g.
        // 10:30:15.999999999.
        return dt.withHour(h).withMinute(m).withSecond(sc)
                .withNano(beg ? 0 : 999_999_999);
    }

    /**
     * Установка полной даты: номера дня, месяца и года. Время устанавливается в 00:00:00 или
     * 23:59:59 в зависимости от парсера: первая или вторая дата.
     */
    private void setDate(String day, String month, String year)
            throws PeriodParserException {
        // In END nothing is stored; the date is dropped silently.
        switch (state) {
            case SECOND: {
                // дата без времени, вторая по счёту
                setDate(false, day, month, year);
                break;
            }
            case FIRST: {
                // дата без времени, первая по счёту
                setDate(true, day, month, year);
                break;
            }
        }
    }

    /**
     * Установка полной даты: номера дня, месяца и года, времени.
     */
    private void setDate(boolean beg, String day, String month, String year)
            throws PeriodParserException {
        // Year and month are applied to today's date first, so the day check is done against the
        // new month.
        LocalDateTime dt = LocalDateTime.now().withYear(Integer.parseInt(year));
        int m = Integer.parseInt(month);
        if (m < 1 || m > 12) {
            throw new PeriodParserException(ss("Верные месяцы: 1-12"));
        }
        // withMonth may clamp the current day, e.g. 31 -> 30; the day is replaced just below, so
        // this has no effect.
        dt = dt.withMonth(m);
        int curDay = Integer.parseInt(day);
        // берём последний день месяца как максимальный
        int maxDay = dt.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth();
        if (curDay < 1 || curDay > maxDay) {
            throw new PeriodParserException(sf("Количество дней в выбранном месяце: %d",
                    maxDay));
        }
        dt = dt.withDayOfMonth(curDay);
        if (beg) {
            begDate = setTime(dt, beg, 0, 0, 0);
        } else {
            endDate = setTime(dt, beg, 23, 59, 59);
        }
    }

    /**
     * Установка дня и времени. Результат зависит от парсера: первый или второй.
     *
     * Если результат записывается во второй парсер и время не задано, то используется 23:59:59.
     * Если время есть, то используется оно; отсутствующие секунды равны 0.
     * 
     * @param day формат: dd.mm.yyyy
     * @param timeToken возможно null или token.image == null
     * @throws PeriodParserException
     */
    public void setDay(String day, Token timeToken) throws PeriodParserException {
        String[] dayTokens = day.split("\\.");
        // A day without three dot-separated parts throws ArrayIndexOutOfBoundsException.
        setDate(dayTokens[0], dayTokens[1], checkYear(dayTokens[2]));
        boolean timeExist = timeToken != null && timeToken.image != null;
        // The date must be stored before the time, because the time only changes the hour, minute
        // and second of the already set date; a missing seconds part becomes "0".
        if (timeExist) {
            String[] timeTokens = timeToken.image.split(":");
            setTime(timeTokens[0], timeTokens[1], timeTokens.length > 2 ? timeTokens[2]
                    : "0");
        }
        // setTime above has already set the type to TIME or TIME_PERIOD, so only a date without a
        // time changes it here.
        switch (state) {
            case SECOND: {
                if (!timeExist) {
                    // If the first value had a time, the pair becomes TIME_PERIOD; otherwise
                    // DAY_PERIOD.
                    checkSecondType(PeriodType.DAY_PERIOD);
                }
                state = ParserState.END;
                break;
            }
            case FIRST: {
                // дата передана в первом парсере
                // на второй парсер переходим в любом случае
                if (!timeExist) {
                    // время не указано: значит день
                    type = PeriodType.DAY;
                }
                state = ParserState.SECOND;
                break;
            }
        }
    }

    /**
     * Двузначный год: 00 - 49 -> 20xx, 50 - 99 -> 19xx. Остальные значения остаются как есть.
     */
    private String checkYear(String year) {
        int y = Integer.parseInt(year);
        // Negative values also fall below 50, so "-5" becomes 1995.
        if (y < 50) {
            y += 2000;
        } else if (y < 100) {
            y += 1900;
        }
        return Integer.toString(y);

    }

    /**
     * Вызывается при разборе второго значения интервала. Если первое значение вводилось
     * со временем, то тип - интервал времени, иначе устанавливается нормальный тип.
     *
     * @param normalType день, месяц, год
     */
    private void checkSecondType(PeriodType normalType) {
        // A first value of type TIME makes the whole period a time interval, whatever the
        // granularity of the second value.
        type = type == PeriodType.TIME ? PeriodType.TIME_PERIOD : normalType;
    }

    /**
     * Установка первого или второго месяца. Формат: mm.yyyy.
     *
     * Если месяц в первом парсере, то используется первое число, иначе - последнее.
     *
     * @param month mm.yyyy
     */
    public void setMonth(String month) throws PeriodParserException {
        String[] monthTokens = month.split("\\.");
        String monthStr = monthTokens[0];
        String yearStr = checkYear(monthTokens[1]);
        switch (state) {
            case SECOND: {
                // Checked here first, because the last-day lookup below needs a valid month before
                // setDate does its own check.
                int m = Integer.parseInt(monthStr);
                if (m < 1 || m > 12) {
                    throw new PeriodParserException(ss("Верные месяцы: 1-12"));
                }
                LocalDateTime dt = LocalDateTime.now().withYear(Integer.parseInt(yearStr)).
                        withMonth(m);
                // берём последний день месяца
                dt = dt.with(TemporalAdjusters.lastDayOfMonth());
                // For 02.2023 this gives "28", so the end is 28.02.2023 23:59:59.999999999.
                String day = Integer.toString(dt.getDayOfMonth());
                setDate(day, monthStr, yearStr);
                checkSecondType(PeriodType.MONTH_PERIOD);
                state = ParserState.END;
                break;
            }
            case FIRST: {
                setDate("1", monthStr, yearStr);
                type = PeriodType.MONTH;
                state = ParserState.SECOND;
                break;
            }
        }
    }

    /**
     * Установка первого или второго года: для первого - 1 января, для второго - 31 декабря.
     */
    public void setYear(String year) throws PeriodParserException {
        String yearStr = checkYear(year);
        switch (state) {
            case SECOND: {
                setDate("31", "12", yearStr);
                checkSecondType(PeriodType.YEAR_PERIOD);
                state = ParserState.END;
                break;
            }
            case FIRST: {
                setDate("1", "1", yearStr);
                type = PeriodType.YEAR;
                state = ParserState.SECOND;
                break;
            }
        }
    }

    /**
     * Вызывается после парсинга всех полей. Проверяет, заданы ли все компоненты.
     *
     * Если конец не задан, он вычисляется по типу: для дня, месяца и года время конца 23:59:59.
     *
     * Если интервал не длиннее секунды, то тип понижается до "не интервал".
     */
    public void checkDates() throws PeriodParserException {
        if (begDate == null) {
            throw new PeriodParserException(ss("Период не определен"));
        }
        if (endDate == null) {
            // The *_PERIOD types and WEEK have no rule here and end in the "unknown type" error.
            switch (type) {
                case TIME: {
                    // одно значение времени - конец = начало
                    endDate = begDate.withNano(999_999_999);
                    break;
                }
                case DAY: {
                    endDate = setTime(begDate, false, 23, 59, 59);
                    break;
                }
                case MONTH: {
                    endDate = begDate.with(TemporalAdjusters.lastDayOfMonth());
                    endDate = setTime(endDate, false, 23, 59, 59);
                    break;
                }
                case YEAR: {
                    // The day of the month is kept when the month is set to December; that is safe
                    // since December has 31 days, and the next adjuster moves it to the 31st
                    // anyway.
                    endDate = begDate.with(Month.DECEMBER).with(
                            TemporalAdjusters.lastDayOfMonth());
                    endDate = setTime(endDate, false, 23, 59, 59);
                    break;
                }
                default: {
                    throw new PeriodParserException(ss("Неизвестный тип периода"));
                }
            }
        }
        if (begDate.isAfter(endDate)) {
            throw new PeriodParserException(ss(
                    "Начало периода позднее чем его конец"));
        }
        // A period whose ends lie less than one second apart, e.g. "10:00-10:00", is reported as
        // its single type, here TIME.
        if (type.isPeriod() && ChronoUnit.NANOS.between(begDate, endDate) <= 999_999_999) {
            // конец = начало: понижаем тип до "не интервал"
            type = type.getPaired();
        }
    }

    public void setToday() {
        // state is not changed here; endDate is cleared so checkDates derives it from DAY.
        begDate = setTime(LocalDateTime.now(), true, 0, 0, 0);
        endDate = null;
        type = PeriodType.DAY;
    }

    public void setYesterday() {
        begDate = setTime(LocalDateTime.now().minusDays(1), true, 0, 0, 0);
        endDate = null;
        type = PeriodType.DAY;
    }

    public void setTomorrow() {
        begDate = setTime(LocalDateTime.now().plusDays(1), true, 0, 0, 0);
        endDate = null;
        type = PeriodType.DAY;
    }

    public LocalDateTime getBegDate() {
        return begDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public PeriodType getType() {
        return type;
    }

    public static void main(String[] args) {
    }

    public String getBegDateTime() {
        return begDate.format(DateUtils.DDMMYYYY_TIME);
    }

    public String getEndDateTime() {
        return endDate.format(DateUtils.DDMMYYYY_TIME);
    }

    /**
     * Gives the two quoted bounds for a BETWEEN clause, e.g. 'beg' AND 'end'; checkDates must have
     * filled endDate first.
     */
    public String getSingleWhereClause() {
        StringBuilder sb = new StringBuilder("'");
        sb.append(begDate.format(DateUtils.ANSI));
        sb.append("' AND '").append(endDate.format(DateUtils.ANSI)).
                append("'");
        return sb.toString();
    }

    /**
     * fieldName is inserted as it is, without quoting.
     */
    public String getSingleWhereClause(String fieldName) {
        StringBuilder sb = new StringBuilder();
        sb.append(fieldName).append(" >= '");
        sb.append(begDate.format(DateUtils.ANSI));
        sb.append("' AND ");
        sb.append(fieldName).append(" <= '");
        sb.append(endDate.format(DateUtils.ANSI)).append("'");
        return sb.toString();
    }

    public void generateParseException() throws ParseException {
        generateParseException(ss("Неправильно заполнено поле периода"));
    }

    public void generateParseException(String message) throws ParseException {
        throw new ParseException(message);
    }
}
