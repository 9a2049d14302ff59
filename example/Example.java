/*
 * A short example of the library as a caller uses it: SQL built by QueryHelper, a time checked
 * against DayIntervals and a period read by the period parser.
 */
import java.time.LocalDateTime;
import java.time.ZoneId;

import kz.dallazo.comps.jdbc.QueryHelper;
import kz.dallazo.comps.utils.DayIntervals;
import kz.dallazo.comps.utils.periodparser.PeriodParser;
import kz.dallazo.comps.utils.periodparser.PeriodParserHelper;

public class Example {
    public static void main(String[] args) throws Exception {
        QueryHelper qh = new QueryHelper().t("ORDERS>CLIENTS(client_id)");
        qh.f("order_id");
        qh.f("CLIENTS.name(client_name)").setOrder(1);
        qh.fn("amount * 2", "double_amount");
        qh.w("amount > %d", 100).l(10);
        System.out.println("SQL: " + qh.sql());

        DayIntervals breaks = new DayIntervals();
        breaks.setIntervals("13:00-14:00; 22:00-23:59:59 (SA, SU)");
        LocalDateTime lunch = LocalDateTime.of(2026, 12, 18, 13, 30);
        long millis = lunch.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        System.out.println("Is " + lunch + " in a break: " + breaks.isIntercepted(millis));

        PeriodParserHelper period = PeriodParser.parse("01.02.2023 - 05.02.2023", "en");
        System.out.println("Period: " + period.getType() + " " + period.getSingleWhereClause("created"));
    }
}
