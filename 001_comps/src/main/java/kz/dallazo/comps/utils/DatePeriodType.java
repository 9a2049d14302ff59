/*
 * Units a DatePeriod can span; the declaration order fixes the list order in createAllPeriodTypes.
 */
package kz.dallazo.comps.utils;

public enum DatePeriodType {
    DAY, WEEK, MONTH, QUARTER, YEAR;
}
