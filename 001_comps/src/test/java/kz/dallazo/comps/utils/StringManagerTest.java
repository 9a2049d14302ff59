/*
 * Tests StringManager, which translates strings keyed by their Russian text using bracketed
 * "[key]=[value]" files per bundle and language. Those files come from the class path or a
 * directory set in preferences. Managers are cached statically per bundle name and are made by
 * getManager from an ExtendedPreferencesProps whose props give the directory, locale, charset and
 * substitution settings. The tests cover lookup, the sb builder, recording missed strings in the
 * directory file, substitution order, and convert, which rewrites ordinary properties files into
 * the bracketed format.
 */
package kz.dallazo.comps.utils;

import static kz.dallazo.comps.utils.StringManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StringManagerTest {

	/**
	 * Turns alternating key and value arguments into Properties.
	 */
	static Properties p(String... kv) {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	// Managers are kept per bundle name and read prefs only when made, so drop any old one first.
	static StringManager mgr(String bundle, Path dir, String... kv) {
		managers.remove(bundle);
		Properties p = p(kv);
		p.setProperty(LANGS_DIR, dir + File.separator);
		// The anonymous subclass sets the inherited props field in its initializer and returns a
		// fixed node name.
		return getManager(bundle, new ExtendedPreferencesProps() {
			{ props = p; }
			@Override
			public String getApplicationNodeName() {
				return "tsm_none";
			}
		});
	}

	@Test
	void classPathFileWinsAndBuilderTranslates(@TempDir Path dir) throws IOException {
		String period = "Период не определен", days = "Количество дней в выбранном месяце: %d";
		// The directory file maps the period text to "[DIR]", yet the expected English is the real
		// translation, so a class-path file for the bundle takes priority.
		Files.writeString(dir.resolve("period_parser_en.properties"), "[" + period + "]=[DIR]\n");
		try {
			StringManager m = mgr("period_parser", dir);
			// Per the expected text, the "x" from a does not appear, ';' is appended as given, a
			// comma separates the td and t parts, and t formats 31 into its translation.
			assertEquals("The period is not defined", m.s(period, LANG_EN));
			assertEquals("The period is not defined;Valid hours: 0-23,Number of days in the selected month: 31",
					m.sb(LANG_EN).a("x").tf(period).a(';').td("Верные часы: 0-23").t(days, 31).str());
			// Russian is the key language: returned as given, only formatted
			assertEquals(period, m.s(period));
			assertEquals("Количество дней в выбранном месяце: 5", m.sb(LANG_RU).t(days, 5).str());
		} finally {
			managers.remove("period_parser");
		}
	}

	@Test
	void langsDirFileGetsMissingStringOnce(@TempDir Path dir) throws IOException {
		Charset cs = Charset.forName("windows-1251");
		Path f = dir.resolve("tsm_dir_en.properties");
		Files.writeString(f, "# [Нет]=[No]\n[Да]=[Yes]\n[Нет]\n", cs);
		// Sets an English locale and a windows-1251 file charset, so s without a language uses en,
		// and the file is read and written in that charset.
		StringManager m = mgr("tsm_dir", dir, STRING_LOCALE_KEY, "en-US", LANGS_CHARSET, "windows-1251");
		assertEquals("Yes", m.s("Да"));
		// the comment and the half line are no translations
		assertEquals("Нет", m.s("Нет"));
		// The second miss for the same key must not add another line; the final file holds
		// "[Нет]=[Нет]" once.
		assertEquals("Нет", m.s("Нет"));
		assertEquals("Привет Bob", m.f("Привет %s", "Bob"));
		// added after loading: the file is reread on a miss, so it is not appended again
		Files.writeString(f, "[Вне]=[Out]\n", cs, StandardOpenOption.APPEND);
		m.s("Вне");
		// Russian needs no file, so this call creates no ru file, as the last assertion checks.
		assertEquals("Нечто", m.s("Нечто", LANG_RU));
		// Each miss is appended once with the key as its value, after the original lines;
		// "[Вне]=[Out]" appears only as the test appended it.
		assertEquals(List.of("# [Нет]=[No]", "[Да]=[Yes]", "[Нет]", "[Нет]=[Нет]", "[Привет %s]=[Привет %s]",
				"[Вне]=[Out]"), Files.readAllLines(f, cs));
		assertFalse(Files.exists(dir.resolve("tsm_dir_ru.properties")));
	}

	@Test
	void substitutionsFillMissingTranslationInOrder(@TempDir Path dir) throws IOException {
		Files.writeString(dir.resolve("tsm_sub_en.properties"), "[Да]=[Yes]\n");
		Files.writeString(dir.resolve("tsm_sub_de.properties"), "[Да]=[Ja]\n[Нет]=[Nein]\n");
		// SUBSTITUTIONS lists languages in order, so a kk miss tries en, then de, and finally
		// falls back to the key itself.
		StringManager m = mgr("tsm_sub", dir, SUBSTITUTIONS, "kk, en, de");
		assertEquals("Yes", m.s("Да", LANG_KZ));
		assertEquals("Nein", m.s("Нет", LANG_KZ));
		assertEquals("Что", m.s("Что", LANG_KZ));
		// the absent kk file is made with a header, then each miss is recorded with its fallback
		List<String> kk = Files.readAllLines(dir.resolve("tsm_sub_kk.properties"));
		assertEquals("# Language file for tsm_sub bundle. Language kk", kk.get(1));
		// Each recorded miss carries its fallback value: Yes from en, Nein from de because en
		// lacked it, and the key when no file had it.
		assertEquals(List.of("[Да]=[Yes]", "[Нет]=[Nein]", "[Что]=[Что]"), kk.subList(kk.size() - 3, kk.size()));
	}

	@Test
	void convertMakesBracketFilesTheManagerReads(@TempDir Path dir) throws IOException {
		Path in = Files.createDirectories(dir.resolve("in"));
		// Each row is a language followed by key/value pairs; the padded values check trimming,
		// and "extra" exists only in en.
		String[][] langs = { { "ru", "yes", "Да", "no", " Нет" }, { "en", "yes", "Yes", "no", "No ", "extra", "Only" },
				{ "kk", "yes", "Иә" } };
		for (String[] l : langs)
			try (OutputStream os = Files.newOutputStream(in.resolve("tsm_conv_" + l[0] + ".properties"))) {
				p(Arrays.copyOfRange(l, 1, l.length)).store(os, null);
			}
		// Converts bundle tsm_conv from in to dir for en and kk; the Russian values become the
		// bracket keys, as "[Да]=[Yes]" shows.
		convert("tsm_conv", in.toString(), dir.toString(), "en", "kk");
		String en = Files.readString(dir.resolve("tsm_conv_en.properties"));
		// sorted by key, trimmed; "extra" has no Russian value and is left out
		assertTrue(en.contains("Language en\n#") && en.contains("#\n[Нет]=[No]\n[Да]=[Yes]\n#") && !en.contains("Only"), en);
		String kk = Files.readString(dir.resolve("tsm_conv_kk.properties"));
		assertTrue(kk.contains("Language kk\n#") && kk.contains("#\n[Да]=[Иә]\n#") && !kk.contains("Yes"), kk);
		// A manager over the output directory reads the converted kk file.
		assertEquals("Иә", mgr("tsm_conv", dir).s("Да", LANG_KZ));
	}
}
