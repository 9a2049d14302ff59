package kz.dallazo.comps.utils;

import java.io.Serializable;
import java.util.function.Consumer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * log4j Logger wrapper with some addition methods
 */
public class Log4JLoggerWrapper implements Serializable {

	/**
	 * The logger is transient and is not written with the object; only className is stored, and
	 * the logger is rebuilt from it on deserialization.
	 */
	private static final long serialVersionUID = 3078497145835639127L;

	private String className;
	private transient Logger log;

	/*
	 ***** Constructors Region *****
	 */
	public Log4JLoggerWrapper(Class<?> clazz) {
		this.className = clazz.getName();
		this.log = Logger.getLogger(className);
	}

	/**
	 * className is taken from the logger's name, so readResolve looks up the same logger again.
	 */
	public Log4JLoggerWrapper(Logger log) {
		this.className = log.getName();
		this.log = log;
	}

	private Log4JLoggerWrapper(Log4JLoggerWrapper obj) {
		this.className = obj.className;
		this.log = Logger.getLogger(className);
	}

	/**
	 * Returns a new instance whose logger is looked up again by className, because the transient
	 * field is null after deserialization.
	 */
	private Object readResolve() {
		return new Log4JLoggerWrapper(this);
	}


	/*
	 ***** Region tmplogger *****
	 */
	public static Log4JLoggerWrapper error(Log4JLoggerWrapper tmplogger, Class<?> clazz, Object message) {
		if (tmplogger == null)
			tmplogger = new Log4JLoggerWrapper(clazz);
		tmplogger.error(message);
		return tmplogger;
	}

	/**
	 * The message is formatted even when ERROR is disabled. A bad format string throws here
	 * instead of being skipped.
	 */
	public static Log4JLoggerWrapper error(Log4JLoggerWrapper tmplogger, Class<?> clazz, String format, Object... args) {
		if (tmplogger == null)
			tmplogger = new Log4JLoggerWrapper(clazz);
		tmplogger.error(String.format(format, args));
		return tmplogger;
	}

	public static Log4JLoggerWrapper error(Class<?> clazz, Object message) {
		return error(null, clazz, message);
	}

	public static Log4JLoggerWrapper error(Class<?> clazz, String format, Object... args) {
		return error(null, clazz, format, args);
	}

	public static Log4JLoggerWrapper warn(Log4JLoggerWrapper tmplogger, Class<?> clazz, Object message) {
		if (tmplogger == null)
			tmplogger = new Log4JLoggerWrapper(clazz);
		tmplogger.warn(message);
		return tmplogger;
	}

	public static Log4JLoggerWrapper warn(Log4JLoggerWrapper tmplogger, Class<?> clazz, String format, Object... args) {
		if (tmplogger == null)
			tmplogger = new Log4JLoggerWrapper(clazz);
		tmplogger.warn(String.format(format, args));
		return tmplogger;
	}

	public static Log4JLoggerWrapper warn(Class<?> clazz, Object message) {
		return warn(null, clazz, message);
	}

	public static Log4JLoggerWrapper warn(Class<?> clazz, String format, Object... args) {
		return warn(null, clazz, format, args);
	}

	/*
	 ***** Basic Region *****
	 */

	public Logger getLog() {
		return log;
	}

	/**
	 * Replacing the logger does not change className, so a later serialization still restores the
	 * logger for the old class name.
	 */
	public void setLog(Logger log) {
		this.log = log;
	}

	public void trace(Object message) {
		log.trace(message);
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void error(Object message) {
		log.error(message);
	}

	public void fatal(Object message) {
		log.fatal(message);
	}

	public void info(Object message) {
		log.info(message);
	}

	public void log(Level level, Object message) {
		log.log(level, message);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isTraceEnabled() {
		return log.isTraceEnabled();
	}

	public void warn(Object message) {
		log.warn(message);
	}


	/*
	 ***** Additional methods Region *****
	 */
	/**
	 * Log DEBUG message if level enabled only
	 *
	 * @param format
	 * @param args
	 */
	public void debug(String format, Object... args) {
		// The enabled check comes first so that String.format is never evaluated for suppressed
		// DEBUG output.
		if (log.isDebugEnabled())
			log.debug( String.format(format, args) );
	}

	/**
	 * Log the message only if the level is enabled <br/>
	 * Example: <br/>
	 * logger.debug((sb) -> { //sb - PVNStringBuilder <br/>
	 * 		sb.a(value) <br/>
	 * 		.d( terminalId ); <br/>
	 * }); <br/>
	 *
	 * @param logMethod - lambda
	 */
	public void debug(Consumer<PVNStringBuilder> logMethod) {
		// The builder and the lambda run only when DEBUG is enabled, so any side effects inside
		// logMethod are skipped otherwise.
		if (log.isDebugEnabled()) {
			PVNStringBuilder sb = new PVNStringBuilder();
			logMethod.accept(sb);
			log.debug( sb.str() );
		}
	}

	/**
	 * Log DEBUG message if level enabled only. Message shifts to left on leftPadLen
	 *
	 * @param leftPadLen
	 * @param format
	 * @param args
	 */
	public void debug(int leftPadLen, String format, Object... args) {
		// The padding is added to the format string itself. With leftPadLen 3 and "x=%d", the
		// format becomes "   x=%d". A value of zero or less adds no padding.
		if (log.isDebugEnabled())  {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < leftPadLen; i++) {
				sb.append(" ");
			}
			sb.append(format);
			log.debug( String.format(sb.toString(), args) );
		}
	}

	/**
	 * Log INFO message if level enabled only
	 *
	 * @param format
	 * @param args
	 */
	public void info(String format, Object... args) {
		if (log.isInfoEnabled())
			log.info( String.format(format, args) );
	}

	/**
	 * Log message with the specified level if enabled only.
	 * @param level
	 * @param format
	 * @param args
	 */
	public void log(Level level, String format, Object... args) {
		// isEnabledFor also respects the repository threshold, not only the level set on this
		// logger.
		if (log.isEnabledFor(level))
			log.log(level, String.format(format, args));
	}

	/**
	 * Log WARN message
	 *
	 * @param format
	 * @param args
	 */
	public void warn(String format, Object... args) {
		// Unlike debug, info and trace, warn, error and fatal below always format the message
		// without checking whether the level is enabled.
		log.warn( String.format(format, args) );
	}

	/**
	 * Log ERROR message
	 *
	 * @param format
	 * @param args
	 */
	public void error(String format, Object... args) {
		log.error( String.format(format, args) );
	}

	/**
	 * Log FATAL message
	 *
	 * @param format
	 * @param args
	 */
	public void fatal(String format, Object... args) {
		log.fatal( String.format(format, args) );
	}

	/**
	 * Log TRACE message if level enabled only
	 *
	 * @param format
	 * @param args
	 */
	public void trace(String format, Object... args) {
		if (log.isTraceEnabled())
			log.trace( String.format(format, args) );
	}

	/**
	 * Log the message only if the level is enabled ("isTraceEnabled()") <br/>
	 * Example: <br/>
	 * logger.trace((sb) -> { //sb - PVNStringBuilder <br/>
	 * 		sb.a(value) <br/>
	 * 		.d( terminalId ); <br/>
	 * }); <br/>
	 *
	 * @param logMethod
	 */
	public void trace(Consumer<PVNStringBuilder> logMethod) {
		if (log.isTraceEnabled()) {
			PVNStringBuilder sb = new PVNStringBuilder();
			logMethod.accept(sb);
			log.trace( sb.str() );
		}
	}

	/**
	 * Log stack trace
	 *
	 * @param e - Exception
	 * @param description - Description
	 */
	public void logStackTrace(Throwable e, String description) {
		Log4JStackTrace.logStackTrace(log, e, description);
	}

	/**
	 * Log stack trace using tmplogger
	 *
	 * @param clazz - Logger class
	 * @param e - Exception
	 * @param description - Description
	 */
	public static void logStackTrace(Class<?> clazz, Throwable e, String description) {
		logStackTrace(null, clazz, e, description);
	}

	/**
	 * Log stack trace using tmplogger
	 *
	 * @param tmpLog - Logger
	 * @param clazz - if there is no Logger then we create a new one using clazz
	 * @param e - Exception
	 * @param description - Description
	 */
	public static void logStackTrace(Logger tmpLog, Class<?> clazz, Throwable e, String description) {
		if (tmpLog == null) tmpLog = Logger.getLogger(clazz);
		Log4JStackTrace.logStackTrace(tmpLog, e, description);
	}

	public boolean isEnabledFor(Priority level) {
		return log.isEnabledFor(level);
	}


	/*
	 ***** Time Measure Region *****
	 */

	/**
	 * First invocation will return start time. <br/>
	 * Second will log difference from startTime to currentTime into log4j Logger with TRACE level. <br/>
	 * Usage: <br/>
	 * 	private Log4JLoggerWrapper log;
	 * 	long loopc = -1;
	 * ---------
	 * 		 {
	 * 			loopc = log.time("begin");
	 * 			<some code>
	 * 			loopc = log.time("some code", loopc);
	 * 		}
	 * ---------
	 * (callerName) begin
	 * (callerName) some code: 657 ms
	 *
	 * @param msg - Message
	 * @return Current time stamp
	 */
	public long time(String msg) {
		// The timestamp is returned whether or not TRACE is on, so the caller can always pass it
		// to the next call.
		if (log.isTraceEnabled())
			log.trace(msg);
		return System.currentTimeMillis();
	}

	/**
	 * First invocation will return start time. <br/>
	 * Second will log difference from startTime to currentTime into log4j Logger with TRACE level. <br/>
	 * Usage: <br/>
	 * 	private Log4JLoggerWrapper log;
	 * 	long loopc = -1;
	 * ---------
	 * 		{
	 * 			loopc = log.time("begin");
	 * 			<some code>
	 * 			loopc = log.time("some code %d %s", loopc, 444, "ololo");
	 * 		}
	 * ---------
	 * (callerName) begin
	 * (callerName) some code 444 ololo: 657 ms
	 *
	 * @param format - Format message
	 * @param args - Args
	 * @return Current time stamp
	 */
	public long time(String format, Object... args) {
		if (log.isTraceEnabled())
			log.trace(String.format(format, args));
		return System.currentTimeMillis();
	}

	/**
	 * First invocation will return start time. <br/>
	 * Second will log difference from startTime to currentTime into log4j Logger with TRACE level. <br/>
	 * Usage: <br/>
	 * 	private Log4JLoggerWrapper log;
	 * 	long loopc = -1;
	 * ---------
	 * 		{
	 * 			loopc = log.time("begin");
	 * 			<some code>
	 * 			loopc = log.time("some code", loopc);
	 * 		}
	 * ---------
	 * (callerName) begin
	 * (callerName) some code: 657 ms
	 *
	 * @param msg - Message
	 * @param mils - Start time
	 * @return Current time stamp
	 */
	public long time(String msg, long mils) {
		// With TRACE off, the old start time is returned unchanged. Successive calls then measure
		// from the first mark, not from the previous one.
		if (log.isTraceEnabled()) {
			long ct = System.currentTimeMillis();
			log.trace(String.format("%s: %d ms", msg, (ct - mils)));
			return ct;
		} else {
			return mils;
		}
	}


	/**
	 * First invocation will return start time. <br/>
	 * Second will log difference from startTime to currentTime into log4j Logger with TRACE level. <br/>
	 * Usage: <br/>
	 * 	private Log4JLoggerWrapper log;
	 * 	long loopc = -1;
	 * ---------
	 * 		{
	 * 			loopc = log.time("begin");
	 * 			<some code>
	 * 			loopc = log.time("some code %d %s", loopc, 444, "ololo");
	 * 		}
	 * ---------
	 * (callerName) begin
	 * (callerName) some code 444 ololo: 657 ms
	 *
	 * @param format - Format message
	 * @param mils - Start time
	 * @param args - Args
	 * @return Current time stamp
	 */
	public long time(String format, Long mils, Object... args) {
		if (log.isTraceEnabled()) {
			long ct = System.currentTimeMillis();
			// The elapsed value is joined into the format before formatting. For example, "step
			// %d" with a start 657 ms earlier becomes "step %d: 657 ms". A '%' inside format is
			// still read as a format specifier.
			log.trace( String.format(format + ": " + (ct - mils) + " ms", args) );
			return ct;
		} else {
			return mils;
		}
	}

}
