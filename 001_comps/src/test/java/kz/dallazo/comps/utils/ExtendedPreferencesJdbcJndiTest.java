/*
 * Covers two read-only preference sources. One reads rows from an H2 in-memory settings table,
 * reached through two JNDI bindings. The other reads JNDI entries under java:comp/env, where a
 * system property named with a leading slash overrides the entry. Both reuse
 * ExtendedPreferencesTest.TYPED and its typed-getter checks, and both remove their bindings
 * afterwards so that other tests see an empty context.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class ExtendedPreferencesJdbcJndiTest {
	@Test
	void jdbcReadsParametersWithVariables() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// VALUE is a keyword in H2 2.x; this keeps it a column name for settings.sql and the class's SELECT.
		ds.setURL("jdbc:h2:mem:tprefs;NON_KEYWORDS=VALUE");
		InitialContext ic = new InitialContext();
		// The first entry holds only the JNDI name of the data source, and the data source itself
		// is bound under that name, so the lookup goes through two steps.
		ic.rebind("java:comp/env/ExtendedPreferencesJdbcDS", "jdbc/tprefs");
		ic.rebind("jdbc/tprefs", ds);
		// the open connection keeps the in-memory database alive during the test
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			st.execute(new String(getClass().getResourceAsStream("settings.sql").readAllBytes(), StandardCharsets.UTF_8));
			PreparedStatement ins = c.prepareStatement("INSERT INTO settings VALUES (?, ?, ?)");
			// Type V rows are variables and type P rows are parameters. The parameter path expands
			// [HOME][SP]bin to "/opt" + "\" + "bin", which gives "/opt\bin".
			String[][] rows = {{"SP", "V", "\\"}, {"HOME", "V", "/opt"}, {"path", "P", "[HOME][SP]bin"}};
			for (String[] r : rows) {
				ins.setString(1, r[0]);
				ins.setString(2, r[1]);
				ins.setString(3, r[2]);
				ins.executeUpdate();
			}
			for (var e : ExtendedPreferencesTest.TYPED.entrySet()) {
				ins.setString(1, e.getKey());
				ins.setString(2, "P");
				ins.setString(3, e.getValue());
				ins.executeUpdate();
			}
			// The constructor reads and expands the table, so every row must be inserted before
			// this point.
			ExtendedPreferencesJdbc p = new ExtendedPreferencesJdbc();
			assertEquals("/opt\\bin", p.get("path", null));
			assertEquals("d", p.get("HOME", "d")); // a variable is not a parameter
			ExtendedPreferencesTest.assertTypedGetters(p);
			// A parameter that names an unknown variable makes the next construction fail, and the
			// message names the variable.
			st.execute("INSERT INTO settings VALUES ('bad', 'P', 'x[NOPE]')");
			assertTrue(assertThrows(ExtendedPropertiesVariableParsingException.class, ExtendedPreferencesJdbc::new)
					.getMessage().contains("NOPE"));
		} finally {
			ic.unbind("java:comp/env/ExtendedPreferencesJdbcDS");
			ic.unbind("jdbc/tprefs");
		}
	}

	@Test
	void jndiReadsSystemPropertyBeforeJndi() throws Exception {
		// The object is built before anything is bound, and it still sees the values bound
		// afterwards, so each get reads JNDI at call time.
		ExtendedPreferencesJndi p = new ExtendedPreferencesJndi();
		InitialContext ic = new InitialContext();
		ExtendedPreferencesTest.TYPED.forEach((k, v) -> assertDoesNotThrow(() -> ic.rebind("java:comp/env/" + k, v)));
		ic.rebind("java:comp/env/k", "jndi");
		try {
			ExtendedPreferencesTest.assertTypedGetters(p);
			assertEquals("jndi", p.get("k", "d"));
			// A system property named "/" plus the key is consulted before JNDI, as "sys" replaces
			// "jndi" here.
			System.setProperty("/k", "sys");
			assertEquals("sys", p.get("k", "d"));
			assertEquals("d", p.get("none", "d"));
		} finally {
			System.clearProperty("/k");
			ic.unbind("java:comp/env/k");
			for (String k : ExtendedPreferencesTest.TYPED.keySet()) ic.unbind("java:comp/env/" + k);
		}
	}
}
