/*
 * Loads a small H2 table into a QueryRowSet through QueryHelper and checks typed reads, change
 * tracking and commit, sorting, CSV output, building from a table description, and the Map, Row
 * and copy views. Each test calls load() for a fresh set, so changes made in one test never reach
 * another.
 */
package kz.dallazo.comps.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class QueryRowSetTest {

    private static final LocalDateTime TS = LocalDateTime.of(2024, 2, 29, 13, 45, 30);

    /** Rows by id: 1 b 1.50, 2 all null, 3 a 2.25. */
    private static QueryRowSet load() throws Exception {
        QueryHelper qh = new QueryHelper().t("ITEMS");
        // Ordering by id returns the rows as ids 1, 2, 3, although they are inserted as 3, 1, 2.
        // This keeps each row index fixed across the tests.
        qh.f("id").setOrder(1);
        qh.f("name");
        qh.f("price");
        qh.f("d");
        qh.f("ts");
        // An unnamed H2 in-memory database lives only while this connection is open, so each call
        // starts from an empty database.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:");
                Statement st = c.createStatement()) {
            st.execute("CREATE TABLE ITEMS(id INT, name VARCHAR(9), price DECIMAL(9,2), d DATE, ts TIMESTAMP);"
                    + "INSERT INTO ITEMS VALUES (3,'a',2.25,DATE '2023-12-31',TIMESTAMP '2023-12-31 23:59:59'),"
                    + "(1,'b',1.50,DATE '2024-02-29',TIMESTAMP '2024-02-29 13:45:30'),(2,NULL,NULL,NULL,NULL)");
            try (ResultSet rs = st.executeQuery(qh.sql())) {
                QueryRowSet qrs = new QueryRowSet();
                // The returned set is read by the tests after the result set and connection have
                // closed, so populate must keep the values in the set itself.
                qrs.populate(rs);
                return qrs;
            }
        }
    }

    @Test
    void populatesAndReadsTypedValues() throws Exception {
        QueryRowSet q = load();
        assertEquals(3, q.size());
        assertEquals(List.of("id", "name", "price", "d", "ts"), q.getFieldAliases());
        assertEquals(1, q.getInteger(0, "id"));
        assertEquals("b", q.getString(0, "name"));
        assertEquals(new BigDecimal("1.50"), q.getBigDecimal(0, "price"));

        // DATE column
        LocalDate day = LocalDate.of(2024, 2, 29);
        // java.sql.Date.valueOf gives local midnight of that day, so every date read of the DATE
        // column must carry these milliseconds.
        long dayMillis = java.sql.Date.valueOf(day).getTime();
        assertEquals(day, q.getLocalDate(0, "d"));
        assertEquals(day.atStartOfDay(), q.getLocalDateTime(0, "d"));
        assertEquals(dayMillis, q.getUtilDate(0, "d").getTime());
        assertEquals(dayMillis, q.getSqlDate(0, "d").getTime());
        // TIMESTAMP column
        long tsMillis = Timestamp.valueOf(TS).getTime();
        assertEquals(TS, q.getLocalDateTime(0, "ts"));
        assertEquals(day, q.getLocalDate(0, "ts"));
        assertEquals(tsMillis, q.getUtilDate(0, "ts").getTime());
        // Even the java.sql.Date read keeps the time of day from the TIMESTAMP: it equals the full
        // tsMillis, not midnight.
        assertEquals(tsMillis, q.getSqlDate(0, "ts").getTime());

        // a plain java.util.Date stored by setDate
        q.setDate(2, "d", new java.util.Date(tsMillis));
        // A value stored with setDate reads back with the same milliseconds through both date
        // getters.
        assertEquals(tsMillis, q.getUtilDate(2, "d").getTime());
        assertEquals(tsMillis, q.getSqlDate(2, "d").getTime());

        // Row 1 holds only nulls, and a null reads back as null rather than failing.
        assertNull(q.getSqlDate(1, "d"));
        assertNull(q.getLocalDateTime(1, "ts"));
        // A getter whose type does not fit the stored value throws IllegalStateException, and so
        // does an unknown alias.
        assertThrows(IllegalStateException.class, () -> q.getInteger(0, "name"));
        assertThrows(IllegalStateException.class, () -> q.getUtilDate(0, "price"));
        assertThrows(IllegalStateException.class, () -> q.getLocalDate(0, "name"));
        assertThrows(IllegalStateException.class, () -> q.getValue(0, "nope"));
    }

    @Test
    void tracksChangesAndCommits() throws Exception {
        QueryRowSet q = load();
        // The value 1.5 compares equal to the loaded 1.50, so it is not taken as a change, as the
        // false isChanged after the name is restored shows.
        q.setValue(0, "price", new BigDecimal("1.5"));
        q.setValue(0, "name", "x");
        assertTrue(q.isChanged());
        // Setting the loaded value back clears the change. With nothing changed, getChangeSet
        // returns null rather than an empty set.
        q.setValue(0, "name", "b");
        assertFalse(q.isChanged());
        assertNull(q.getChangeSet());

        q.setValue(0, "name", "x");
        // addRow returns the new row's index, here 3 after the three loaded rows.
        int added = q.addRow();
        assertEquals(3, added);
        q.setValue(added, "id", 9);
        assertEquals("x", q.getValue(0, "name"));
        // getOldValue takes a column index. Column 1 is name, which still holds the loaded b.
        assertEquals("b", q.getOldValue(0, 1));
        // Sorting is refused while changes are pending.
        assertThrows(IllegalStateException.class, () -> q.sort("id"));

        // only rows 0 and 3 have changes
        QueryRowSet cs = q.getChangeSet();
        assertEquals(2, cs.size());
        assertEquals("x", cs.getValue(0, "name"));
        assertEquals("b", cs.getOldValue(0, 1));
        // Inside the change set the added row keeps its new flag and sits at index 1.
        assertTrue(cs.isRowNew(1));
        assertEquals(9, cs.getValue(1, "id"));

        // commit turns the current values into the old ones and clears the new flag. Old values
        // then read x and 9, and fields never set in the added row stay null.
        q.commit();
        assertFalse(q.isChanged());
        assertEquals(4, q.size());
        assertFalse(q.isRowNew(3));
        assertEquals("x", q.getOldValue(0, 1));
        assertEquals(9, q.getOldValue(3, 0));
        assertNull(q.getValue(3, "name"));
    }

    @Test
    void sortsWithNullsAndWritesCsv() throws Exception {
        QueryRowSet q = load();
        // Ascending puts the null name first: null (id 2), then a (id 3), then b (id 1).
        q.sort("name");
        assertEquals(List.of(2, 3, 1), List.of(q.getValue(0, 0), q.getValue(1, 0), q.getValue(2, 0)));
        // Descending reverses the whole order, so the null name goes last.
        q.sort("name", true);
        assertEquals(List.of(1, 3, 2), List.of(q.getValue(0, 0), q.getValue(1, 0), q.getValue(2, 0)));
        // There is a header line, then one line per row, each ending in a newline. 1.50 is written
        // as 1,5, DATE values gain 00:00:00, and nulls are written as empty.
        assertEquals("id;name;price;d;ts\n"
                + "1;b;1,5;2024-02-29 00:00:00;2024-02-29 13:45:30\n"
                + "3;a;2,25;2023-12-31 00:00:00;2023-12-31 23:59:59\n"
                + "2;;;;\n", q.toCsv(";", true));
    }

    @Test
    void tableDescriptionBuildsSetOrFails() {
        // The description gives the table, then alias:type pairs. Every field belongs to T, and
        // date maps to Timestamp.
        QueryRowSet q = new QueryRowSet("T(id:int, name:str, at:date)");
        assertEquals("T", q.getMainTable());
        assertEquals(List.of("T", "T", "T"), q.getFieldTables());
        assertEquals(List.of(Integer.class, String.class, Timestamp.class), q.getFieldTypes());
        // A new row is set and committed, then its value is read back as a LocalDateTime.
        q.setValue(q.addRow(), "at", Timestamp.valueOf(TS));
        q.commit();
        assertEquals(TS, q.getLocalDateTime(0, "at"));

        // Each bad description is paired with the start of the message its IllegalStateException
        // must carry. A blank table name gets a different message from a missing one.
        String[][] bad = { { "(a:int)", "Unknown table name" }, { " (a:int)", "Empty table name" },
                { "T(a:int", "Bad format" }, { "T(a:i)", "Bad format" }, { "T(a:int,b)", "Bad field format" },
                { "T(a:num)", "Unknown field type" }, { "T( :int)", "Empty field name" } };
        for (String[] c : bad) {
            String msg = assertThrows(IllegalStateException.class, () -> new QueryRowSet(c[0])).getMessage();
            assertTrue(msg.startsWith(c[1]), c[0] + " -> " + msg);
        }
    }

    @Test
    void mapAndRowViewsAndClone() throws Exception {
        QueryRowSet q = load();
        // The set itself serves as a Map over row 0: get, containsKey, keySet and values all read
        // that row, and an unknown key gives null.
        Map<String, Object> first = q;
        assertEquals("b", first.get("name"));
        assertNull(first.get("nope"));
        assertFalse(first.containsKey("nope"));
        assertTrue(first.containsValue(1));
        assertEquals(Set.of("id", "name", "price", "d", "ts"), first.keySet());
        assertEquals(5, first.values().size());
        // put returns null and leaves the row unchanged, since the next get still reads b.
        assertNull(first.put("name", "z"));
        assertEquals("b", first.get("name"));

        // Row 1 has only id set, and all its other fields are null.
        QueryRowSet.Row row = q.getRow(1);
        assertEquals(2, row.getInteger("id"));
        assertFalse(row.containsKey("name")); // a null value counts as absent
        // As a map, the row counts only its non-null entries: one, the id.
        assertEquals(1, row.size());
        assertEquals(1, row.entrySet().size());
        // An index past the last row gives null.
        assertNull(q.getRow(3));
        assertEquals("a", q.getRows().get(2).getString("name"));

        // the clone takes current values, committed, and is independent of the source
        q.setValue(0, "name", "x");
        // With true, the copy takes the current values as committed ones, so the pending x becomes
        // its old value.
        QueryRowSet copy = new QueryRowSet(q, true);
        assertFalse(copy.isChanged());
        assertEquals(3, copy.size());
        assertEquals("x", copy.getOldValue(0, 1));
        assertEquals(q.getLocalDate(0, "d"), copy.getLocalDate(0, "d"));
        copy.setValue(2, "name", "y");
        assertEquals("a", q.getValue(2, "name"));
        // Without the flag, the new set holds no rows.
        assertEquals(0, new QueryRowSet(q).size());
    }
}
