/*
 * Describes a daily time window, optionally limited to certain weekdays or month days and flagged
 * as holiday, working or last. Start and end are milliseconds since local midnight, found by
 * setting the time on a fixed reference day and subtracting that day's start. Times come from
 * "H[:M[:S]]-H[:M[:S]]" text or from calculateBegTime and calculateEndTime, then checkInterval
 * enforces beg < end. Empty day sets mean every day matches.
 */
package kz.dallazo.comps.utils.dayintervalparser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Interval {

	public Interval() {
	}

	/**
	 * Splits on the hyphen, so exactly one is allowed; "9:00-18:30" gives beg 32,400,000 and end
	 * 66,600,000.
	 */
	public Interval(String interval) throws ParseException {
		String [] tms = interval.split("-");
		if (tms.length != 2)
			throw new ParseException("Bad interval: " + interval.trim());
		beg = calculateTime(tms[0]);
		end = calculateTime(tms[1]);

		checkInterval(interval);

		weekDays.clear(); //указываем, что на все дни
	}

	public void checkInterval() throws ParseException {
		checkInterval(this.toString());
	}

	/**
	 * Equal ends are rejected and a reversed pair is swapped, so "18:00-09:00" becomes 09:00 to
	 * 18:00.
	 */
	public void checkInterval(String interval) throws ParseException {
		if (beg == end)
			throw new ParseException("Empty interval: " + interval.trim());
		if (beg > end) {
			long tmp = beg;
			beg = end;
			end = tmp;
		}
	}

	/**
	 * Accepts one to three colon-separated fields; missing minutes and seconds are zero, so "7"
	 * means 07:00:00.
	 */
	private long calculateTime(String time) throws ParseException {
		String [] tms = time.split(":");
		if (tms.length > 3)
			throw new ParseException("Bad time format: " + time);
		if (tms.length < 1 || (tms.length == 1 && tms[0].trim().length() < 1))
			throw new ParseException("Empty time: " + time);

		int h = parseInteger(tms[0], 23);
		int m = 0;
		int s = 0;
		if (tms.length > 1) {
			m = parseInteger(tms[1], 59);
			if (tms.length > 2)
				s = parseInteger(tms[2], 59);
		}
		return calculateTime(h, m, s);
	}

	/**
	 * The result is the gap from the reference day's start to the set time; 01:02:03 gives
	 * 3,723,000 when the zone has no shift that day.
	 */
	private long calculateTime(int hour, int minute, int second) throws ParseException  {
		checkInteger(hour, 0, 23);
		checkInteger(minute, 0, 59);
		checkInteger(second, 0, 59);
		calendar.setTimeInMillis(D2008_01_01_000000);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() - D2008_01_01_000000;
	}

	public void calculateBegTime(int hour, int minute, int second) throws ParseException  {
		beg = calculateTime(hour, minute, second);
	}

	public void calculateEndTime(int hour, int minute, int second) throws ParseException  {
		end = calculateTime(hour, minute, second);
	}

	private int parseInteger(String str, int maxVal) throws ParseException {
			return parseInteger(str, 0, maxVal);
	}

	/**
	 * Trims before parsing and reports a non-numeric value as ParseException instead of
	 * NumberFormatException.
	 */
	private int parseInteger(String str, int minVal, int maxVal) throws ParseException {
		try {
			int digit = Integer.parseInt(str.trim());
			checkInteger(digit, minVal, maxVal);
			return digit;
		} catch (NumberFormatException e) {
			throw new ParseException("Bad number: " + str.trim());
		}
	}

	private void checkInteger(int digit, int minVal, int maxVal) throws ParseException {
		if ((digit < minVal) || (digit > maxVal))
			throw new ParseException("Number must be between " + minVal + " and " + maxVal + " but was " + digit);
	}

	/**
	 * Both ends are inclusive.
	 */
	public boolean isIntercepted(long millis) {
		return (millis >= beg && millis <= end)? true : false;
	}

	public boolean isForDay(int weekDay) {
		return (weekDays.isEmpty())? true : weekDays.contains(weekDay);
	}

	public boolean isForMonthDay(int monthDay) {
		return (days.isEmpty())? true : days.contains(monthDay);
	}

	public long getBeg() {
		return beg;
	}

	public void setBeg(long beg) {
		this.beg = beg;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void addWeekDay(int weekDay) {
		weekDays.add(weekDay);
	}

	public void addMonthDay(int monthDay) {
		days.add(monthDay);
	}

	/**
	 * Days must be 1 to 31; a range adds every day between its ends in either order, so "5" and
	 * "3" add 3, 4 and 5.
	 */
	public void addMonthDays(String begDay, String endDay) throws ParseException {
		if (begDay != null && endDay != null) {
			int b = parseInteger(begDay, 1, 31);
			int e = parseInteger(endDay, 1, 31);
			if (b > e) {
				int tmp = b;
				b = e;
				e = tmp;
			}
			for (int i = b; i <= e; i++) {
				addMonthDay(i);
			}
		} else if (begDay != null) {
			addMonthDay(parseInteger(begDay, 1, 31));
		}
	}

	@Override
	public String toString() {
		// Adds the reference day back so offsets print as wall-clock times such as "09:00:00 -
		// 18:00:00".
		return timeFormat.format(new Date(D2008_01_01_000000 + beg)) + " - " + timeFormat.format(new Date(D2008_01_01_000000 + end));
	}

	private static final long D2008_01_01_000000 = java.time.LocalDate.of(2008, 1, 1)
			.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	private Calendar 	calendar 	= Calendar.getInstance();
	private long 			beg 			= 0L;
	private long 			end 			= 0L;
	private Set<Integer> 	weekDays 		= new HashSet<Integer>();
	private Set<Integer> 	days 			= new HashSet<Integer>();
	private boolean         holiday         = false;
	private boolean         working         = false;
	private boolean         last            = false;

	public boolean isHoliday() {
		return holiday;
	}

	/**
	 * Holiday and working exclude each other: turning one on clears the other.
	 */
	public void setHoliday(boolean holiday) {
		this.holiday = holiday;
		if (holiday) working = false;
	}

	public boolean isWorking() {
		return working;
	}

	public void setWorking(boolean working) {
		this.working = working;
		if (working) holiday = false;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
