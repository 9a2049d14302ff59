/*
 * Builds SQL with QueryHelper, compares it with the exact expected text, then runs it on an
 * in-memory H2 database and checks the rows it returns. The first test covers a three-table join
 * chain with grouping, ordering, a formatted WHERE and a limit. The second puts function fields
 * into GROUP BY and ORDER BY, and the third checks which hierarchy strings th rejects.
 */
package kz.dallazo.comps.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kz.dallazo.comps.jdbc.hierarchyparser.ParseException;

class QueryHelperTest {

    @Test
    void hierarchyQueryRunsOnH2() throws Exception {
        // The tables get the aliases O, C and CI seen in the expected SQL. CLIENTS joins on the
        // key written in brackets, client_id.
        QueryHelper qh = new QueryHelper().th("ORDERS > CLIENTS(client_id) > CITIES");
        // Order -1 puts the city first in ORDER BY and makes it DESC. The name, with order 2,
        // comes second and ascending.
        qh.f("CITIES.title(city)").setOrder(-1);
        qh.f("CLIENTS.name").setOrder(2);
        // fn keeps the function in brackets, so it is written as (sum(O.amount)) with no table
        // alias. The [..](cnt) form of f does the same for count(*).
        qh.fn("sum(O.amount)", "total");
        qh.f("[count(*)](cnt)");
        // group numbers, not the order of the fields, decide the GROUP BY order
        qh.getFields().get(0).setGroup(2);
        qh.getFields().get(1).setGroup(1);
        // The arguments fill %d and %s, giving O.amount > 5 AND C.name <> 'Zed'. l(3) adds LIMIT
        // 3.
        qh.w("O.amount > %d AND C.name <> '%s'", 5, "Zed").l(3);

        // CITIES has no key written, so it joins on CITIES_id
        assertEquals("SELECT CI.title AS city,C.name,(sum(O.amount)) AS total,(count(*)) AS cnt"
                + " FROM ORDERS O LEFT OUTER JOIN CLIENTS C ON C.client_id=O.client_id"
                + " LEFT OUTER JOIN CITIES CI ON CI.CITIES_id=C.CITIES_id"
                + " WHERE O.amount > 5 AND C.name <> 'Zed' GROUP BY C.name,CI.title"
                + " ORDER BY CI.title DESC,C.name LIMIT 3", qh.sql());

        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:qh");
                Statement st = c.createStatement()) {
            // The lower-case columns such as cities_id still match CITIES_id in the query, because
            // H2 folds unquoted identifiers to upper case.
            st.execute("CREATE TABLE CITIES(cities_id INT, title VARCHAR(20));"
                    + "INSERT INTO CITIES VALUES (1,'Almaty'),(2,'Astana');"
                    + "CREATE TABLE CLIENTS(client_id INT, name VARCHAR(20), cities_id INT);"
                    + "INSERT INTO CLIENTS VALUES (1,'Ann',1),(2,'Bob',2),(3,'Cid',1),(4,'Dan',2),(5,'Zed',1);"
                    + "CREATE TABLE ORDERS(id INT, client_id INT, amount INT);"
                    + "INSERT INTO ORDERS VALUES (1,1,10),(2,1,20),(3,2,7),(4,2,3),(5,3,6),(6,3,6),"
                    + "(7,4,50),(8,4,4),(9,5,100)");
            try (ResultSet rs = st.executeQuery(qh.sql())) {
                while (rs.next()) {
                    rows.add(rs.getString("city") + " " + rs.getString("name") + " "
                            + rs.getInt("total") + " " + rs.getInt("cnt"));
                }
            }
        }
        // WHERE drops order 4 (amount 3) and all of Zed's orders. The groups are Ann 30/2, Bob
        // 7/1, Cid 12/2 and Dan 50/1. Astana sorts before Almaty under DESC, then rows sort by
        // name, and LIMIT 3 cuts Cid.
        assertEquals(List.of("Astana Bob 7 1", "Astana Dan 50 1", "Almaty Ann 30 2"), rows);
    }

    @Test
    void functionFieldsGroupAndOrderWithoutAlias() throws Exception {
        QueryHelper qh = new QueryHelper().t("ORDERS>CLIENTS(client_id)");
        // Group numbers 1 and 2 set the GROUP BY order. The function is grouped in its bracketed
        // form.
        qh.fn("upper(O.status)", "st").setGroup(1);
        qh.f("CLIENTS.name(client_name)").setGroup(2);
        qh.fn("sum(O.amount)", "total").setOrder(-1);
        assertEquals("SELECT (upper(O.status)) AS st,C.name AS client_name,(sum(O.amount)) AS total"
                + " FROM ORDERS O LEFT OUTER JOIN CLIENTS C ON C.client_id=O.client_id"
                + " GROUP BY (upper(O.status)),C.name ORDER BY (sum(O.amount)) DESC", qh.sql());

        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:qhfn");
                Statement st = c.createStatement()) {
            st.execute("CREATE TABLE CLIENTS(client_id INT, name VARCHAR(20));"
                    + "INSERT INTO CLIENTS VALUES (1,'Ann'),(2,'Bob');"
                    + "CREATE TABLE ORDERS(client_id INT, status VARCHAR(9), amount INT);"
                    + "INSERT INTO ORDERS VALUES (1,'new',10),(1,'New',20),(2,'new',5),(2,'done',40)");
            try (ResultSet rs = st.executeQuery(qh.sql())) {
                while (rs.next()) {
                    rows.add(rs.getString("st") + " " + rs.getString("client_name") + " " + rs.getInt("total"));
                }
            }
        }
        // upper merges new and New for Ann, 10 + 20 = 30. Rows come in descending total: 40, 30,
        // 5.
        assertEquals(List.of("DONE Bob 40", "NEW Ann 30", "NEW Bob 5"), rows);
    }

    @Test
    void thRejectsMalformedHierarchy() throws Exception {
        QueryHelper qh = new QueryHelper();
        for (String bad : new String[] { "", "ORDERS>", "ORDERS>>CLIENTS", "ORDERS>CLIENTS(client_id",
                "ORDERS(a)(b)", "ORDERS-CLIENTS" }) {
            // The third argument is only the failure message, naming the string that was not
            // rejected.
            assertThrows(ParseException.class, () -> qh.th(bad), bad);
        }
        // A valid hierarchy returns the helper itself, and getTableName gives back the hierarchy
        // string exactly as written.
        assertEquals("A>B(b_id)>C", qh.th("A>B(b_id)>C").getTableName());
    }
}
