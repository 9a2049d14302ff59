package kz.dallazo.comps.utils;

import java.sql.SQLException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class Log4JStackTrace {

    /**
     * Log stack trace with description of exception (Exception)
     *
     * @param logClass - Logger class
     * @param e - Exception
     * @param description - description
     */
    public static void logStackTrace(Class logClass, Exception e, String description) {
        logStackTrace(Logger.getLogger(logClass), (Throwable) e, description);
    }

    /**
     * Log stack trace with description of exception (Exception)
     *
     * @param log - Logger
     * @param e - Exception
     * @param description - description
     */
    public static void logStackTrace(Category log, Exception e, String description) {
        logStackTrace(log, (Throwable) e, description);
    }

    /**
     * Log stack trace with description of exception (Throwable)
     *
     * @param log - Logger
     * @param e - Exception
     * @param description - description
     */
    public static void logStackTrace(Category log, Throwable e, String description) {
        // The one-line summary is logged at ERROR. The stack frames, the SQL codes and the causes
        // follow only when DEBUG is on.
        log.error(formatErrorDescription(e, description));

        if (log.isDebugEnabled()) {
            // SQLException carries a vendor code and SQLState that the plain summary line leaves
            // out.
            if (e instanceof SQLException) {
                SQLException se = (SQLException) e;
                log.debug("ErrorCode = " +
                        se.getErrorCode() + ", ErrorState = " + se.getSQLState());
            }
            StackTraceElement[] lines = e.getStackTrace();
            for (int i = 0; i < lines.length; i++) {
                log.debug("  trace: " + lines[i].toString());
            }
            //List causes
            Throwable cause = e.getCause();
            if (cause != null)
                logStackTrace(log, cause, "List causes");
        }
    }

    public static String formatErrorDescription(Throwable e, String description) {
        // The result has the form "description (class name): message". A null description or null
        // message appears as the text "null".
        return description + " (" + e.getClass().getName() + "): " + e.getMessage();
    }

    /**
     * Log stack trace with default description
     *
     * @param log - Logger
     * @param e - Exception
     */
    public static void logStackTrace(Category log, Exception e) {
        logStackTrace(log, e, "Exception");
    }

}
