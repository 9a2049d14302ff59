/*
 * Collects intervals as a parse proceeds: addInterval opens a new Interval and makes it current,
 * and later calls fill in that one until the next addInterval. setDay is stateful: its first call
 * after addInterval sets the start, and the next sets the end and validates the pair. Any setter
 * called before the first addInterval fails with a NullPointerException, since no interval is
 * current.
 */
package kz.dallazo.comps.utils.dayintervalparser;

import java.util.ArrayList;
import java.util.List;

import kz.dallazo.comps.utils.Log4JLoggerWrapper;

public class DayIntervalParserHelper {

	protected Log4JLoggerWrapper log = new Log4JLoggerWrapper(this.getClass());

	private List<Interval> intervals = new ArrayList<Interval>();
	private Interval currentInterval = null;

	private boolean begState = true;

	public void addInterval() {
		currentInterval = new Interval();
		intervals.add(currentInterval);
		begState = true;
	}

	/**
	 * Missing hour, minute or second tokens count as zero, so a lone hour 9 becomes 09:00:00; a
	 * third call for the same interval replaces the end again.
	 */
	public void setDay(Token hour, Token minute, Token second) throws ParseException {
		int h = hour == null ? 0 : Integer.parseInt(hour.image);
		int m = minute == null ? 0 : Integer.parseInt(minute.image);
		int s = second == null ? 0 : Integer.parseInt(second.image);

		if (begState) {
			currentInterval.calculateBegTime(h, m, s);
			begState = false;
		} else {
			currentInterval.calculateEndTime(h, m, s);
			currentInterval.checkInterval();
		}
	}

	/**
	 * An end day given without a start day is ignored.
	 */
	public void setMonthDays(Token begDay, Token endDay) throws ParseException {
		if (begDay != null && endDay != null) {
			currentInterval.addMonthDays(begDay.image, endDay.image);
		} else if (begDay != null) {
			currentInterval.addMonthDays(begDay.image, null);
		}
	}

	public void addWeekDay(int weekDay) {
		currentInterval.addWeekDay(weekDay);
	}

	public int getCount()	{
		return intervals.size();
	}

  public List<Interval> getIntervals() {
		// Returns the live list, not a copy.
		return intervals;
	}

	public void setHoliday() {
		currentInterval.setHoliday(true);
	}

	public void setWorking() {
		currentInterval.setWorking(true);
	}

	public void setLast() {
		currentInterval.setLast(true);
	}

}
