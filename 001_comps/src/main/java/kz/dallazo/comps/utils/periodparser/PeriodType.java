package kz.dallazo.comps.utils.periodparser;

public enum PeriodType {

    /**
     * Each *_PERIOD type points to its single counterpart; single types have null as their pair.
     */
    TIME(false, null), DAY(false, null), WEEK(false, null), MONTH(false, null), YEAR(false,
            null), TIME_PERIOD(true, TIME), DAY_PERIOD(true, DAY), WEEK_PERIOD(true, WEEK),
    MONTH_PERIOD(true, MONTH), YEAR_PERIOD(true, YEAR);

    private final boolean period;
    private final PeriodType paired;

    private PeriodType(boolean period, PeriodType paired) {
        this.period = period;
        this.paired = paired;
    }

    public boolean isPeriod() {
        return period;
    }

    /**
     * Парный тип без интервала для периода, null для остальных типов.
     *
     * @return парный тип или null
     */
    public PeriodType getPaired() {
        return paired;
    }

}
