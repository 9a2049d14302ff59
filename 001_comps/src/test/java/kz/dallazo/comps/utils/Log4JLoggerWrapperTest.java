/*
 * Checks Log4JLoggerWrapper by attaching, for each test, an appender that records "LEVEL message"
 * for this class's logger. The tests cover formatting and lambdas that run only at an enabled
 * level, timing calls that log elapsed milliseconds at TRACE, and stack-trace logging whose detail
 * depends on DEBUG. They also check that a serialized wrapper finds its logger again. Each test
 * sets the level, and detach restores the logger's inherited set-up.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.*;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.*;

class Log4JLoggerWrapperTest {

    private final List<String> out = new ArrayList<>();
    private final Logger logger = Logger.getLogger(Log4JLoggerWrapperTest.class);
    /**
     * Records the level and rendered text of each event that reaches this logger.
     */
    private final Appender appender = new AppenderSkeleton() {
        protected void append(LoggingEvent e) {
            out.add(e.getLevel() + " " + e.getRenderedMessage());
        }
        public void close() {}
        public boolean requiresLayout() { return false; }
    };

    /**
     * Turning off additivity keeps these events away from the root logger's appenders.
     */
    @BeforeEach
    void attach() {
        logger.addAppender(appender);
        logger.setAdditivity(false);
    }

    /**
     * A null level makes the logger inherit from its parent again, so later tests see the default
     * set-up.
     */
    @AfterEach
    void detach() {
        logger.removeAppender(appender);
        logger.setAdditivity(true);
        logger.setLevel(null);
    }

    @Test
    void formatsOnlyWhenLevelEnabled() {
        Log4JLoggerWrapper w = new Log4JLoggerWrapper(Log4JLoggerWrapperTest.class);
        logger.setLevel(Level.TRACE);
        // The leading 2 adds two spaces before the formatted text, which gives "  x=1".
        w.debug(2, "x=%d", 1);
        // The lambda fills a builder, and the wrapper logs its contents at DEBUG.
        w.debug(sb -> sb.a("k").a(3));
        w.log(Level.INFO, "%s!", "i");
        long start = System.currentTimeMillis();
        // Returns a timestamp no earlier than the start and logs "step: N ms" at TRACE.
        assertTrue(w.time("step", start) >= start);
        assertEquals(List.of("DEBUG   x=1", "DEBUG k3", "INFO i!"), out.subList(0, 3));
        assertTrue(out.get(3).matches("TRACE step: \\d+ ms"), out.get(3));
        out.clear();
        logger.setLevel(Level.INFO);
        // suppressed: the lambda must not run and a bad format must not be evaluated
        w.debug(sb -> fail());
        w.trace("%d", "nan");
        // When TRACE is off, time logs nothing and hands back the start value, 5, unchanged.
        assertEquals(5L, w.time("step", 5L));
        w.error("%s", "e");
        assertEquals(List.of("ERROR e"), out);
    }

    @Test
    void timeFormatsWithStartTime() {
        Log4JLoggerWrapper w = new Log4JLoggerWrapper(Log4JLoggerWrapperTest.class);
        logger.setLevel(Level.TRACE);
        // Without a start value, only the label is logged and the current time is returned. The
        // next call formats its label with the arguments and then appends the elapsed
        // milliseconds.
        long loopc = w.time("begin");
        long start = loopc;
        loopc = w.time("some code %d %s", loopc, 444, "ololo");
        assertTrue(loopc >= start);
        assertEquals("TRACE begin", out.get(0));
        assertTrue(out.get(1).matches("TRACE some code 444 ololo: \\d+ ms"), out.get(1));
    }

    @Test
    void stackTraceDetailOnlyWithDebug() {
        // The cause carries SQL state S1 and error code 7, which appear in the DEBUG detail below.
        SQLException cause = new SQLException("bad", "S1", 7);
        Exception e = new RuntimeException("boom", cause);
        String summary = "ERROR desc (java.lang.RuntimeException): boom";
        logger.setLevel(Level.INFO);
        // At INFO only the ERROR summary "desc (class): message" is logged.
        Log4JLoggerWrapper.logStackTrace(Log4JLoggerWrapperTest.class, e, "desc");
        assertEquals(List.of(summary), out);
        out.clear();
        logger.setLevel(Level.DEBUG);
        new Log4JLoggerWrapper(logger).logStackTrace(e, "desc");
        // c counts the summary plus one DEBUG line per frame. Next come the cause's ERROR line and
        // its code and state line, then one line per frame of the cause.
        int c = 1 + e.getStackTrace().length;
        assertEquals(summary, out.get(0));
        assertEquals("DEBUG   trace: " + e.getStackTrace()[0], out.get(1));
        assertEquals("ERROR List causes (java.sql.SQLException): bad", out.get(c));
        assertEquals("DEBUG ErrorCode = 7, ErrorState = S1", out.get(c + 1));
        assertEquals(c + 2 + cause.getStackTrace().length, out.size());
    }

    @Test
    void serializedWrapperFindsItsLoggerAgain() throws Exception {
        // One wrapper is built from a class and one from a named logger. After the round trip,
        // each must hold the very Logger instance that log4j keeps for that name.
        for (Log4JLoggerWrapper w : List.of(new Log4JLoggerWrapper(Log4JLoggerWrapperTest.class),
                new Log4JLoggerWrapper(Logger.getLogger("tw8.named")))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ObjectOutputStream o = new ObjectOutputStream(b)) {
                o.writeObject(w);
            }
            Object back = new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
            assertSame(w.getLog(), ((Log4JLoggerWrapper) back).getLog());
        }
    }
}
