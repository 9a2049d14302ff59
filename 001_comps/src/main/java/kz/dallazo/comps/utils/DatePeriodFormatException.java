/*
 * Checked exception carrying a message and an optional cause, thrown for rejected period strings
 * and unsupported period types in DatePeriod.
 */
package kz.dallazo.comps.utils;

public class DatePeriodFormatException extends Exception {
	private static final long serialVersionUID = 4717603669081578868L;

	public DatePeriodFormatException() {
		super("Period format error");
	}

	public DatePeriodFormatException(String message) {
		super(message);
	}

	public DatePeriodFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
