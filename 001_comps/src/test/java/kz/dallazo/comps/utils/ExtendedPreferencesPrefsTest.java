package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

class ExtendedPreferencesPrefsTest {
	static {
		// Read once, at the first use of the system root in the JVM (surefire runs all classes in one
		// JVM); without an existing <root>/.systemPrefs the JDK falls back to java.home.
		Path root = Path.of("target", "tprefs-prefs").toAbsolutePath();
		root.resolve(".systemPrefs").toFile().mkdirs();
		System.setProperty("java.util.prefs.systemRoot", root.toString());
	}

	static String version;
	static boolean extraKey;
	static boolean unknownVar;

	static class P extends ExtendedPreferencesPrefs {
		@Override
		public String getApplicationNodeName() {
			return "tprefs";
		}

		@Override
		public String getPreferencesVersion() {
			return version;
		}

		@Override
		protected void supplyDefaultPreferences(Properties props) {
			super.supplyDefaultPreferences(props);
			props.setProperty("path", "[HOME][SP]bin");
			if (extraKey) props.setProperty("extra", "e");
			if (unknownVar) props.setProperty("bad", "x[NOPE]y");
		}

		@Override
		protected void supplyDefaultVariables(Properties vars) {
			super.supplyDefaultVariables(vars);
			vars.setProperty("HOME", "/opt");
		}

		// ExtendedPreferencesPrefs leaves the list getters to its subclasses
		@Override
		public List<String> getStringList(String key) {
			return splitList(key, s -> s);
		}

		@Override
		public List<Integer> getIntList(String key) {
			return splitList(key, Integer::valueOf);
		}

		@Override
		public List<Long> getLongList(String key) {
			return splitList(key, Long::valueOf);
		}

		@Override
		public List<Boolean> getBooleanList(String key) {
			return splitList(key, Boolean::valueOf);
		}
	}

	/** Version 1 with the defaults freshly built, whatever an earlier run left under target/. */
	static P fresh() {
		version = "1";
		extraKey = false;
		unknownVar = false;
		new P().removeApplicationNode();
		return new P();
	}

	@Test
	void defaultsVariablesAndRebuild() {
		P p = fresh();
		assertEquals("/opt\\bin", p.get("path", null));
		assertEquals("\\", p.get("SP", null));
		Preferences vars = Preferences.systemRoot().node("tprefs/vars");
		assertEquals("/opt", vars.get("HOME", null));
		vars.put("HOME", "/srv");
		p.put("path", "mine");
		p = new P();
		assertEquals("mine", p.get("path", null)); // same version and keys: kept
		version = "2";
		p = new P();
		assertEquals("/srv\\bin", p.get("path", null)); // rebuilt; the stored variable wins
		p.put("path", "mine");
		extraKey = true;
		p = new P();
		assertEquals("/srv\\bin", p.get("path", null));
		assertEquals("e", p.get("extra", null));
	}

	@Test
	void unknownVariableReportedOnEveryConstruction() {
		fresh();
		unknownVar = true;
		assertThrows(ExtendedPropertiesVariableParsingException.class, P::new);
		// the checksum is not stored, so the next construction expands the defaults again
		assertThrows(ExtendedPropertiesVariableParsingException.class, P::new);
	}

	@Test
	void mainMethodTemplateSavesLoadsAndRemoves() throws Exception {
		P p = fresh();
		String file = Path.of("target", "tprefs-prefs.xml").toString();
		ExtendedPreferencesPrefs.mainMethodTemplate(new String[] {"save", file}, p, "T");
		p.put("path", "mine");
		p.put("added", "x");
		ExtendedPreferencesPrefs.mainMethodTemplate(new String[] {"load", file}, p, "T");
		assertEquals("/opt\\bin", p.get("path", null));
		assertNull(p.get("added", null)); // the subtree is replaced, not merged
		assertEquals("/opt", Preferences.systemRoot().node("tprefs/vars").get("HOME", null));
		// a file that cannot be opened is reported and leaves the node as it is
		assertFalse(p.loadFromXML(file + ".missing"));
		assertEquals("/opt\\bin", p.get("path", null));
		ExtendedPreferencesPrefs.mainMethodTemplate(new String[] {"remove"}, p, "T");
		assertNull(p.get("path", null));
		assertFalse(Preferences.systemRoot().nodeExists("tprefs/vars"));
	}
}
