/*
 * Keeps named long counters and a start time, and logs them through a Log4JLoggerWrapper together
 * with the time elapsed since the last start. Counters live in a LinkedHashMap, so they print in
 * the order they were first created, and any name passed to inc or dec is created at 0 on first
 * use. Output is either one line built by format or, when vertical is set, one log call per
 * counter through print. hideEmpty drops counters whose value is 0 in both styles.
 */
package kz.dallazo.comps.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Level;

public class ErrorCounter {
    public static final String ALL = "all";
    public static final String ERRORS = "errors";
    public static final String WARNINGS = "warnings";
    private long time;
    /**
     * Reused by every format call and cleared first, so each returned string holds only that
     * call's output.
     */
    private PVNStringBuilder sb = new PVNStringBuilder(", ");
    private Map<String, Long> counters;
    /**
     * Both start false; the fluent vertical() and hide_empty() or the setters switch them on.
     */
    private boolean vertical = false, hideEmpty = false;
    
    public ErrorCounter() {
        counters = new LinkedHashMap<String, Long>();
        start();
    }
    
    public ErrorCounter(String... counterNames) {
        counters = new LinkedHashMap<String, Long>();
        start(counterNames);
    }
    
    /**
     * Drops all counters and restarts the clock used for the elapsed time in log output.
     */
    public void start() {
        counters.clear();
        time = currentMillis();
    }
    
    public void start(String... counterNames) {
        start();
        for (String key : counterNames) {
            // Pre-registers the names at 0 so they print even if never incremented; null names are
            // skipped.
            if (key != null) change(key, 0L);
        }
    }
    
    public void start_default() {
        start(ALL, WARNINGS, ERRORS);
    }
    
    public void inc(String counterName, long cnt) {
        change(counterName, cnt);
    }
    
    public void inc(String counterName) {
        change(counterName, 1L);
    }
    
    public void inc_all() {
        inc(ALL);
    }
    public void inc_all(long cnt) {
        inc(ALL, cnt);
    }
    
    public void inc_error() {
        inc(ERRORS);
    }
    public void inc_error(long cnt) {
        inc(ERRORS, cnt);
    }
    
    public void inc_warn() {
        inc(WARNINGS);
    }
    public void inc_warn(long cnt) {
        inc(WARNINGS, cnt);
    }
    
    public void dec(String counterName) {
        change(counterName, -1L);
    }
    
    private void change(String counterName, long delta) {
        Long c = counters.get(counterName);
        if (c == null) c = 0L;
        // An unknown name starts from 0, so dec on a new name gives -1.
        counters.put(counterName, c + delta);
    }
    
    public void info(Log4JLoggerWrapper log) {
        // Vertical output goes through print; the horizontal case delegates to the overload that
        // takes a description.
        if (vertical) print(log, null, Level.INFO);
        else info(log, null);
    }
    
    public void info(Log4JLoggerWrapper log, String description) {
        if (vertical) print(log, description, Level.INFO);
        else log.info(format(description));
    }
    
    public void error(Log4JLoggerWrapper log) {
        if (vertical) print(log, null, Level.ERROR);
        else error(log, null);
    }
    
    public void error(Log4JLoggerWrapper log, String description) {
        if (vertical) print(log, description, Level.ERROR);
        else log.error(format(description));
    }
    
    public void warn(Log4JLoggerWrapper log) {
        if (vertical) print(log, null, Level.WARN);
        else warn(log, null);
    }
    
    public void warn(Log4JLoggerWrapper log, String description) {
        if (vertical) print(log, description, Level.WARN);
        else log.warn(format(description));
    }
    
    /**
     * Builds the optional description and ': ', then name = value for each counter, then IN and
     * the milliseconds since the last start.
     */
    public String format(String description) {
        final long duration = currentMillis() - this.time;
        sb.clear();
        if (description != null) sb.a(description).a(": ");
        for (Map.Entry<String, Long> entry : counters.entrySet()) {
            // Unboxes the Long to compare with 0; counters that are 0 are skipped only when
            // hideEmpty is set.
            if (hideEmpty && entry.getValue() == 0) continue;
            sb.a(entry.getKey())
              .a(" = ")
              .d(entry.getValue().toString());
        }
        sb.dr().a(" IN ").a(duration).a(" ms");
        return sb.toString();
    }
    
    private void print(Log4JLoggerWrapper log, String description, Level level) {
        // Checking the level first skips the clock read and the per-counter log calls when that
        // level is off.
        if (log.isEnabledFor(level)) {
            final long duration = currentMillis() - this.time;
            // Without a description the header is RESULTS:.
            if (description == null) log.log(level, "RESULTS:");
            else log.log(level, "%s:", description);
            for (Map.Entry<String, Long> entry : counters.entrySet()) {
                if (hideEmpty && entry.getValue() == 0) continue;
                log.log(level, "    %s = %d", entry.getKey(), entry.getValue());
            }
            log.log(level, "TIME: %d ms", duration);
        }
    }
    
    /**
     * Both output paths read the clock through this method, so a subclass can override it to
     * supply another time source.
     */
    protected long currentMillis() {
        return System.currentTimeMillis();
    }
    
    public ErrorCounter vertical() {
        setVertical(true);
        return this;
    }
    
    public ErrorCounter hide_empty() {
        setHideEmpty(true);
        return this;
    }
    
    public boolean isVertical() {
        return vertical;
    }
    
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
    
    public boolean isHideEmpty() {
        return hideEmpty;
    }
    
    public void setHideEmpty(boolean hideEmpty) {
        this.hideEmpty = hideEmpty;
    }
}
