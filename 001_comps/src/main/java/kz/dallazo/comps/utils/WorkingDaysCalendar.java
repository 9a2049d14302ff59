/*
 * Single-method contract telling whether a given Date counts as a working day.
 */
package kz.dallazo.comps.utils;

import java.util.Date;

public interface WorkingDaysCalendar {

    boolean isWorkingDay(Date date);

}
