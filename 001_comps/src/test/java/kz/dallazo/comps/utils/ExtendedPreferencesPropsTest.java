/*
 * Checks the file-based source. For a node name it reads <node>_extended_props.xml, or the
 * .properties file when no XML exists, from a conf directory that is forced into
 * CONF_DIR_VARIANTS. It merges the files listed in INCLUDE_FILE and substitutes ${key} references.
 * With no file at all, every getter falls back to its default.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ExtendedPreferencesPropsTest {
	static final Path DIR = Path.of("target", "tprefs-conf").toAbsolutePath();

	static {
		// The slot extended.props.dir fills; set directly, as another test class may have loaded
		// ExtendedPreferencesProps (and read the property) before this one.
		ExtendedPreferencesProps.CONF_DIR_VARIANTS[6] = DIR.toString();
	}

	/**
	 * The anonymous subclass supplies only the node name, which becomes the file-name prefix the
	 * source searches for.
	 */
	static ExtendedPreferencesProps props(String node) {
		return new ExtendedPreferencesProps() {
			@Override
			public String getApplicationNodeName() {
				return node;
			}
		};
	}

	/**
	 * Writes the map in the XML properties format that the source reads back.
	 */
	static void write(Path file, Map<String, String> values) throws IOException {
		Properties p = new Properties();
		p.putAll(values);
		try (OutputStream os = Files.newOutputStream(file)) {
			p.storeToXML(os, null);
		}
	}

	@Test
	void readsNodeFileWithIncludesAndKeys() throws IOException {
		Files.createDirectories(DIR);
		Path inc2 = DIR.resolve("tprefs_inc2.xml");
		Map<String, String> main = new HashMap<>(ExtendedPreferencesTest.TYPED);
		// The main file's a beats the include's a. The first include's b (B) beats the second's
		// B2. The missing third include is skipped without an error.
		main.putAll(Map.of("a", "main", "x", "${b}/x", "y", "${nokey}",
				// one include relative to the conf dir, one given as it is, one missing
				"INCLUDE_FILE", "tprefs_inc.xml, \"" + inc2 + "\", missing.xml"));
		write(DIR.resolve("tprefs_extended_props.xml"), main);
		write(DIR.resolve("tprefs_inc.xml"), Map.of("a", "inc", "b", "B"));
		write(inc2, Map.of("b", "B2", "c", "C"));
		ExtendedPreferencesProps p = props("tprefs");
		assertEquals("main", p.get("a", null));
		assertEquals("B", p.get("b", null));
		assertEquals("C", p.get("c", null));
		assertEquals("B/x", p.get("x", null));
		// A reference to an absent key is left in the text unchanged.
		assertEquals("${nokey}", p.get("y", null));
		// The default value is expanded too: "${b}" comes back as "B".
		assertEquals("B", p.get("none", "${b}"));
		ExtendedPreferencesTest.assertTypedGetters(p);
	}

	@Test
	void readsPropertiesFileWhenNoXml() throws IOException {
		Files.createDirectories(DIR);
		// No tprefs_plain XML file exists, so the plain .properties file is used instead.
		Files.writeString(DIR.resolve("tprefs_plain_extended_props.properties"), "k = v\nn = 5\n");
		ExtendedPreferencesProps p = props("tprefs_plain");
		assertEquals("v", p.get("k", "d"));
		assertEquals(5, p.getInt("n", 0));
	}

	@Test
	void noFileGivesDefaults() {
		// Without any file, construction still succeeds, and a list getter returns an empty list
		// rather than null.
		ExtendedPreferencesProps p = props("tprefs_nofile");
		assertEquals("d", p.get("k", "d"));
		assertEquals(7, p.getInt("k", 7));
		assertEquals(9.5, p.getDouble("k", 9.5));
		assertEquals(List.of(), p.getStringList("k"));
	}
}
