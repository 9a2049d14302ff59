/*
 * Holds the shared fixtures for the preference sources and tests the common ExtendedPreferences
 * behaviour. TYPED and assertTypedGetters are reused by the JDBC, JNDI and file tests, so the same
 * values are checked through each source's get(). The remaining tests cover the order in which
 * getInstance finds the implementation class, the forms getExtList accepts, the building of
 * initial-context properties with an optional prefix, and log4j set-up with and without a
 * configuration file. The tests set and clear system properties and JNDI entries in finally
 * blocks.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import kz.dallazo.comps.utils.extlistparser.ExtListParser;
import kz.dallazo.comps.utils.extlistparser.ParseException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtendedPreferencesTest {
	static final String JNDI_CLASS = ExtendedPreferencesJndi.class.getName();

	/** Values each read-only source under test holds, checked by assertTypedGetters. */
	static final Map<String, String> TYPED = Map.of("flag", "true", "int", "5", "long", "5000000000",
			"dbl", "1.5", "flt", "2.5", "bytes", "aGk=", "list", " 1, 2", "bools", "true, false",
			"date", "31.12.2024", "dt", "31.12.2024 23:59:58");

	/** The typed getters read the values of TYPED through get(), and their defaults for an absent key. */
	static void assertTypedGetters(ExtendedPreferences p) {
		assertTrue(p.getBoolean("flag", false));
		assertTrue(p.getBoolean("none", true));
		assertEquals(5, p.getInt("int", 0));
		assertEquals(7, p.getInt("none", 7));
		assertEquals(5000000000L, p.getLong("long", 0));
		assertEquals(8L, p.getLong("none", 8));
		assertEquals(1.5, p.getDouble("dbl", 0));
		assertEquals(9.5, p.getDouble("none", 9.5));
		assertEquals(2.5f, p.getFloat("flt", 0));
		assertEquals(3.5f, p.getFloat("none", 3.5f));
		// The stored text is Base64 and is decoded to the bytes compared here.
		assertArrayEquals("hi".getBytes(), p.getByteArray("bytes", null));
		byte[] def = {1};
		// For an absent key, the default array itself is returned, not a copy.
		assertSame(def, p.getByteArray("none", def));
		// Items are trimmed: " 1, 2" gives "1" and "2".
		assertEquals(List.of("1", "2"), p.getStringList("list"));
		assertEquals(List.of(1, 2), p.getIntList("list"));
		assertEquals(List.of(1L, 2L), p.getLongList("list"));
		assertEquals(List.of(true, false), p.getBooleanList("bools"));
		assertEquals(List.of(), p.getIntList("none"));
		// Dates are read in day.month.year order, and date-times add hours, minutes and seconds.
		assertEquals(LocalDate.of(2024, 12, 31), p.getLocalDate("date"));
		assertEquals(LocalDateTime.of(2024, 12, 31, 23, 59, 58), p.getLocalDateTime("dt"));
	}

	@Test
	void getInstanceFromSystemPropertyThenJndi() throws Exception {
		// The system property names the implementation class, and the JNDI entry is the fallback
		// source for that class name.
		String prop = ExtendedPreferences.EXTENDED_PREFERENCES_CLASS, entry = "java:comp/env/ExtendedPreferences";
		InitialContext ic = new InitialContext();
		try {
			// With nothing bound, the lookup failure comes back as an IllegalStateException whose
			// message starts with the cause's class name.
			assertTrue(assertThrows(IllegalStateException.class, ExtendedPreferences::getInstance)
					.getMessage().startsWith("NamingException"));
			ic.rebind(entry, "no.such.Prefs");
			assertTrue(assertThrows(IllegalStateException.class, ExtendedPreferences::getInstance)
					.getMessage().startsWith("ClassNotFoundException"));
			// The bad JNDI entry is still bound, yet the property wins, so the system property is
			// checked before JNDI.
			System.setProperty(prop, JNDI_CLASS);
			assertInstanceOf(ExtendedPreferencesJndi.class, ExtendedPreferences.getInstance());
			System.clearProperty(prop);
			ic.rebind(entry, JNDI_CLASS);
			assertInstanceOf(ExtendedPreferencesJndi.class, ExtendedPreferences.getInstance());
		} finally {
			System.clearProperty(prop);
			ic.unbind(entry);
		}
		// ExtendedPreferencesProps cannot be instantiated reflectively, and that failure is
		// wrapped the same way.
		assertTrue(assertThrows(IllegalStateException.class,
				() -> ExtendedPreferences.getInstance(ExtendedPreferencesProps.class.getName()))
				.getMessage().startsWith("InstantiationException"));
		// A class that loads but is not an ExtendedPreferences surfaces as a plain
		// ClassCastException, unwrapped.
		assertThrows(ClassCastException.class, () -> ExtendedPreferences.getInstance("java.lang.String"));
	}

	@Test
	void getExtListReadsEachForm() throws Exception {
		ExtendedPreferences p = new ExtendedPreferencesJndi();
		// The accepted forms are braces, a bare word, a quoted string and comma-separated paths.
		// Blank text and empty braces give an empty list. Unclosed braces also give an empty list
		// here, while ExtListParser.parse throws on such input, so getExtList turns a parse
		// failure into an empty list.
		Map<String, List<String>> forms = Map.of(
				"{DDD, 222,\"EEE FFF\"}", List.of("DDD", "222", "EEE FFF"),
				"222", List.of("222"),
				"\"sdf\"", List.of("sdf"),
				"a.xml, C:\\c\\b_c-d.xml,/e/f.xml", List.of("a.xml", "C:\\c\\b_c-d.xml", "/e/f.xml"),
				"{}", List.of(),
				" ", List.of(),
				"{a,b", List.of());
		try {
			forms.forEach((text, items) -> {
				// The JNDI source reads the "/ext" system property before any JNDI lookup.
				System.setProperty("/ext", text);
				assertEquals(items, p.getExtList("ext"), text);
			});
		} finally {
			System.clearProperty("/ext");
		}
		assertEquals(List.of(), p.getExtList("none"));
		for (String bad : List.of("{a", "\"a", "{a}}", "a,,b", "a b"))
			assertThrows(ParseException.class, () -> ExtListParser.parse(bad), bad);
	}

	@Test
	void loadInitialContextPropertiesWithAndWithoutPrefix() {
		ExtendedPreferences p = new ExtendedPreferencesJndi();
		String url = Context.PROVIDER_URL;
		// The plain key is "/" plus the property name, and the prefixed key inserts "cl." after
		// the slash.
		System.setProperty("/" + url, "plain:1");
		System.setProperty("/cl." + url, "prefixed:2");
		try {
			Properties plain = p.loadInitialContextProperties();
			assertEquals("plain:1", plain.get(url));
			// When no system property is set, the factory and URL package entries get fixed
			// default values.
			assertEquals("org.jnp.interfaces.NamingContextFactory", plain.get(Context.INITIAL_CONTEXT_FACTORY));
			assertEquals("org.jboss.naming:org.jnp.interfaces", plain.get(Context.URL_PKG_PREFIXES));
			// An empty prefix behaves like no prefix at all.
			assertEquals("plain:1", p.loadInitialContextProperties("").get(url));
			assertEquals("prefixed:2", p.loadInitialContextProperties("cl").get(url));
		} finally {
			System.clearProperty("/" + url);
			System.clearProperty("/cl." + url);
		}
	}

	@Test
	void initLog4jWithAndWithoutItsFile(@TempDir Path dir) throws IOException {
		ExtendedPreferences p = new ExtendedPreferencesJndi();
		Logger root = Logger.getRootLogger();
		String key = "/" + ExtendedPreferences.LOG4J_CONF_KEY;
		try {
			// Resetting removes every appender, so the assertion that follows proves initLog4j
			// added one.
			LogManager.resetConfiguration();
			p.initLog4j(); // no conf/_log4j.properties: basic console set-up
			assertTrue(root.getAllAppenders().hasMoreElements());
			// The file sets only the root level and no appender. An empty appender list afterwards
			// shows that the file replaced the console set-up instead of adding to it.
			Path file = Files.writeString(dir.resolve("log4j.properties"), "log4j.rootLogger=FATAL\n");
			System.setProperty(key, file.toString());
			p.initLog4j();
			assertEquals(Level.FATAL, root.getLevel());
			assertFalse(root.getAllAppenders().hasMoreElements());
		} finally {
			System.clearProperty(key);
			LogManager.resetConfiguration();
		}
	}
}
