/*
 * Checks how ErrorCounter prints its counters, by sending a log4j logger into an in-memory list
 * and fixing the clock through a subclass. The log() helper must run first in each test, so that
 * the list holds only that test's events. Each test then sets counters and moves the clock. It
 * prints at several levels and compares the rendered lines exactly, in both the one-line layout
 * and the vertical layout.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class ErrorCounterTest {

    private final List<String> lines = new ArrayList<>();
    private final Logger logger = Logger.getLogger(ErrorCounterTest.class);

    /**
     * Overrides the clock with the settable field now, so elapsed times are exact: starting at 100
     * and printing at 107 gives "IN 7 ms".
     */
    static class Clocked extends ErrorCounter {
        long now;

        protected long currentMillis() { return now; }
    }

    /**
     * Drops earlier appenders and turns off additivity so events reach only the list and not the
     * root logger. At INFO, the info, warn and error calls all pass. Each event is stored as its
     * level, a space and the rendered message.
     */
    private Log4JLoggerWrapper log() {
        logger.removeAllAppenders();
        logger.setAdditivity(false);
        logger.setLevel(Level.INFO);
        logger.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { lines.add(e.getLevel() + " " + e.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        return new Log4JLoggerWrapper(logger);
    }

    @Test
    void oneLineOutputWithAndWithoutEmptyCounters() {
        Log4JLoggerWrapper log = log();
        Clocked c = new Clocked();
        // This counter is absent from every expected line, so start_default resets what was
        // counted before it.
        c.inc("old");
        c.now = 100;
        c.start_default();
        c.inc_all(5);
        c.inc_error();
        // Decrementing a counter that was never started creates it at -1, listed after the default
        // counters.
        c.dec("x");
        c.now = 107;
        c.info(log, "Load");
        c.error(log);
        // With hide_empty the zero warnings counter drops out, while the other values stay the
        // same.
        c.hide_empty().warn(log);
        assertEquals(List.of(
                "INFO Load: all = 5, warnings = 0, errors = 1, x = -1 IN 7 ms",
                "ERROR all = 5, warnings = 0, errors = 1, x = -1 IN 7 ms",
                "WARN all = 5, errors = 1, x = -1 IN 7 ms"), lines);
    }

    @Test
    void verticalOutputLogsOneLinePerCounter() {
        Log4JLoggerWrapper log = log();
        Clocked c = new Clocked();
        // The null name yields no counter in the output; only a and b are printed.
        c.vertical().hide_empty().start("a", null, "b");
        c.inc("a", 3);
        c.now = 12;
        c.info(log);
        c.setHideEmpty(false);
        c.warn(log, "Load");
        // print skips everything, the clock too, when the level is off
        logger.setLevel(Level.ERROR);
        c.warn(log);
        assertEquals(List.of("INFO RESULTS:", "INFO     a = 3", "INFO TIME: 12 ms",
                "WARN Load:", "WARN     a = 3", "WARN     b = 0", "WARN TIME: 12 ms"), lines);
    }
}
