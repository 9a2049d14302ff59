/*
 * Translates Russian source strings into other languages, keeping one manager per bundle name. For
 * Russian the input is returned as is. For any other language, a per-locale map is loaded lazily,
 * first from the classpath resource kz/dallazo/langs/<bundle>_<lang>.properties and otherwise from
 * a file in langsDir. Each line of that map has the form [russian]=[translation]. A string with no
 * translation is resolved through the substitution locales, cached, and appended to the language
 * file when that file is writable. convert rewrites ordinary properties files into this bracket
 * format keyed by the Russian text.
 */
package kz.dallazo.comps.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Менеджер строк: переводы читаются из файлов вида [строка]=[перевод],
 * где ключом служит русская строка.
 */
public class StringManager {
	
	/**
	 * Preference keys read by getManager(bundleName, prefs).
	 */
	public static final String LANGS_DIR = "strings.manager.files.dir";
	public static final String STRING_LOCALE_KEY = "strings.manager.default.locale";		// ru
	public static final String LANGS_CHARSET = "strings.manager.files.charset";		// UTF-8
	public static final String SUBSTITUTIONS = "strings.manager.substitutions";		// локали для подстановки отсутствующего перевода
	
	public static final String STRING_LOCALE_RU = "ru";					// locale код русского
	public static final String STRING_LOCALE_EN = "en";
	public static final String STRING_LOCALE_KZ = "kk";
	
	/**
	 * The no-argument constructor marks Russian; guess("en") yields a non-Russian Lang with code
	 * "en".
	 */
	public static final Lang LANG_RU = new Lang();
	public static final Lang LANG_EN = Lang.guess(STRING_LOCALE_EN);
	public static final Lang LANG_KZ = Lang.guess(STRING_LOCALE_KZ);
	
	public static final String QUOTE_L = "[";
	public static final String QUOTE_R = "]";
	
	public static final String FAKE_EXT_PREFS_CLASS = "kz.dallazo.comps.utils.StringManagerFakeExtPrefs";
	
	public static enum Case {
		NOMINATIVE,			// именительный (Кто? Что?)
		GENITIVE,			// родительный (Кого? Чего?)
		INSTRUMENTAL,		// творительный (Кем? Чем?)
		PREPOSITIONAL,		// предложный (О ком? О чём?)
		ADJECTIVE_NEUTER,	// прилаг. ср.р.
		SHORT				// краткое наименование
	}
	
	protected static final String EXTENSION = ".properties";
	protected static final String UNDERSCORE = "_";
	
	/**
	 * One manager per bundle name: the prefs given on the first call decide its settings, and
	 * later calls with the same name get the cached manager whatever prefs they pass.
	 */
	protected static final Map<String, StringManager> managers = new ConcurrentHashMap<>();
	/**
	 * Maps a language code to a map from Russian string to translation; the maps for substitution
	 * locales are stored here too.
	 */
	protected Map<String, Map<String, String>> localeCache;
	protected static Log4JLoggerWrapper log = new Log4JLoggerWrapper(StringManager.class);
	protected final String bundleName;
	protected final Lang defaultLang;
	protected final String langsDir;
	protected final Charset fileCharset;
	protected final List<String> substitutions;
	/**
	 * Cleared when no file source exists, the file is not writable or a write fails; set back to
	 * true when loadFile falls back to a langsDir file.
	 */
	protected boolean canWriteToBandle = true;
	
	public static class Lang {
		private boolean russian;
		private String code;
		public Lang() {
			code = STRING_LOCALE_RU;
			russian = true;
		}
		public Lang(String code) {
			this.code = code;
			russian = STRING_LOCALE_RU.equals(code);
		}
		/**
		 * null gives Russian; a two-letter code is lowercased; anything else keeps the part before
		 * the first '-', so "en-US" gives "en", while "en_US" has no '-' and gives "en_us".
		 */
		public static Lang guess(String locale) {
			if (locale == null)
				return new Lang();
			if (locale.length() == 2)
				return new Lang(locale.toLowerCase());
			String[] tokens = locale.split("-");
			if (tokens.length > 0)
				return new Lang(tokens[0].toLowerCase());
			else
				return new Lang();
		}
		public boolean isRu() {
			return russian;
		}
		public String getCode() {
			return code;
		}
	}
	
	/**
	 * A null charset falls back to UTF-8; a non-Russian default language has its map loaded at
	 * once rather than on first use.
	 */
	private StringManager(String bundleName, Lang defaultLang, Charset fileCharset, String langsDir, List<String> substitutions) {
		log.debug("StringManager: bundleName=%s, defaultLang=%s, langsDir=%s, charset=%s"
				, bundleName, defaultLang.getCode(), langsDir == null ? "NULL" : langsDir, fileCharset == null ? "NULL" : fileCharset.name());
		this.bundleName = bundleName;
		this.defaultLang = defaultLang;
		this.fileCharset = fileCharset == null ? StandardCharsets.UTF_8 : fileCharset;
		this.langsDir = langsDir;
		this.substitutions = substitutions;
		this.localeCache = new ConcurrentHashMap<>();
		if (!defaultLang.isRu())
			localeCache.computeIfAbsent(defaultLang.getCode(), this::loadFile);
	}
	
	public static StringManager getManager(String bundleName) {
		return getManager(bundleName, null);
	}
	
	/**
	 * Without prefs the manager is Russian with no directory and no substitutions; otherwise the
	 * defaults are ru, no directory and utf-8. An unknown charset name makes Charset.forName throw
	 * out of this call.
	 */
	public static StringManager getManager(String bundleName, ExtendedPreferences prefs) {
		return managers.computeIfAbsent(bundleName, (bn) -> {
			StringManager manager = null;
			if (prefs == null)
				manager = new StringManager(bundleName, new Lang(), null, null, Collections.emptyList());
			else {
				String string_locale = prefs.get(STRING_LOCALE_KEY, STRING_LOCALE_RU);
				String lang_dir = prefs.get(LANGS_DIR, null);
				String charset = prefs.get(LANGS_CHARSET, "utf-8");
				List<String> substs = prefs.getStringList(SUBSTITUTIONS);
				manager = new StringManager(bundleName, Lang.guess(string_locale), Charset.forName(charset), lang_dir, substs);
			}
			return manager;
		});
	}
	
	public String s(String string) {
		return s(string, defaultLang);
	}
	
	/**
	 * Two nested computeIfAbsent calls: each locale file is read once, and each missing string is
	 * resolved once by loadTranslation and then served from the cache.
	 */
	public String s(String string, Lang lang) {
		if (lang.isRu()) {
			return string;
		} else {
            String locale = lang.getCode();
            return localeCache.computeIfAbsent(locale, this::loadFile)
                    .computeIfAbsent(string, (str) -> loadTranslation(str, locale));
		}
	}
	
	/**
	 * The translated text is used as the format pattern, so any '%' in a translation is read as a
	 * format specifier.
	 */
	public String s(String string, Lang lang, Object...args) {
		return String.format(s(string, lang), args);
	}
	
	public String f(String string, Object...args) {
		return String.format(s(string, defaultLang), args);
	}
	
	public LangStringBuilder sb(Lang lang) {
		return new LangStringBuilder(this, lang);
	}
	
	/**
	 * Returns an empty map if nothing is found or an error occurs, and that empty map is still
	 * cached for the locale. A missing file in langsDir is created first so that later appends
	 * have a header.
	 */
	private Map<String, String> loadFile(String langCode) {
		Map<String, String> cache = new ConcurrentHashMap<>();
		try {
			String jarFileName = "kz/dallazo/langs/" + getFileName(langCode);
			log.trace("Resource file name: %s", jarFileName);
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream fileStream = cl.getResourceAsStream(jarFileName);
			if (fileStream == null) {
				log.trace("Resource file %s not found in jar", jarFileName);
				if (langsDir != null) {
					File file = getFullFile(langCode);
					log.trace("Resource file in lang dir: %s", file.getCanonicalPath());
					canWriteToBandle = true;
					if (file.exists()) {
						log.trace("file exists");
					} else {
						log.trace("create file");
						createFile(file, Collections.emptyMap(), langCode);
					}
					fileStream = new FileInputStream(file);
				} else {
					canWriteToBandle = false;
				}
			}
			if (fileStream != null)
				loadFromInputStream(fileStream, cache);
		} catch (Exception e) {
			log.logStackTrace(e, "Error on string load");
		}
		return cache;
	}
	
	/**
	 * Starts from the Russian string itself and tries the substitution locales in order, skipping
	 * the requested one; the first hit wins. For example, with substitutions [en] and locale kk,
	 * an English translation found in the en map becomes the kk value.
	 */
	private String loadTranslation(String str, String locale) {
		String retval = str;
        // do substitutions
        for (String subst: substitutions) {
            if (subst.equals(locale)) continue;
            log.trace("find substitution for %s", subst);
            Map<String, String> substCache = localeCache.computeIfAbsent(subst, this::loadFile);
            String val = substCache.get(str);
            if (val != null) {
                retval = val;
                break;
            }
        }

		if (canWriteToBandle && langsDir != null) {
			try {
				File file = getFullFile(locale);

				if (file != null) {
					if (file.canWrite()) {
						// Re-reads the whole file, so a line already appended earlier in the run
						// or by another process is not written twice.
						if (!isKeyExists(file, str)) {
							String translation = retval;
							log.warn("no translation for string: %s (lang=%s, %s)", TranslitTable.transliterateString(str), locale, translation);
							// Opens in append mode with the bundle charset and writes one
							// [str]=[retval] line.
							try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), fileCharset))) {
								bw.write(formatLine(str, retval));
								bw.newLine();
								log.trace(sb -> sb.a("string added: ")
										.a(TranslitTable.transliterateString(str))
										.a(" (lang=").a(locale).a(", ").a(translation).a(")"));
							}
						}
					} else {
						canWriteToBandle = false;
					}
				}
			} catch (Exception e) {
				log.logStackTrace(e, "Error on string retrieval");
				canWriteToBandle = false;
			}
		}

		return retval;
	}
	
	/**
	 * Each line is trimmed, and lines starting with '#' are skipped. The key lies between the
	 * first '[' and the next ']', and the value lies between the next '[' and the ']' after it.
	 * For example, "[Да]=[Yes]" gives key "Да" and value "Yes". A value containing ']' is cut at
	 * that character, and a later duplicate key overwrites an earlier one.
	 */
	protected void loadFromInputStream(InputStream fileStream, Map<String, String> cache) throws IOException {
		String line = null;
        int pos1, pos2;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(fileStream, fileCharset))) {
	        while ((line = br.readLine()) != null) {
	        	if (line != null) {
	        		line = line.trim();
	                if (line.length() > 0) {
	                    if (!line.substring(0, 1).equals("#")) {
	                        pos1 = line.indexOf(QUOTE_L);
	                        if (pos1 >= 0) {
	                            pos2 = line.indexOf(QUOTE_R, pos1 + 1);
	                            if (pos2 >= 0) {
	                                String key = line.substring(pos1 + 1, pos2);
	                                pos1 = line.indexOf(QUOTE_L, pos2 + 1);
	                                if (pos1 >= 0) {
	                                    pos2 = line.indexOf(QUOTE_R, pos1 + 1);
	                                    if (pos2 >= 0) {
	                                        String str = line.substring(pos1 + 1, pos2);
	                                        cache.put(key, str);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	        	}
	        }
        }
	}

	protected String getFileName(String locale) {
		// For example, bundle "app" with locale "en" gives "app_en.properties".
		return PVNStringBuilder.sb(bundleName).a(UNDERSCORE).a(locale).a(EXTENSION).str();
	}
	
	protected File getFullFile(String locale) {
		// langsDir is joined directly to the file name, so it must end with a path separator.
		return new File(langsDir + getFileName(locale));
	}
	
	/**
	 * For example, a default locale of "en_US" gives "en".
	 */
	public static String getDefaultLocale() {
		String nl = Locale.getDefault().toString();
		if (nl.length() > 2) {
			nl = nl.substring(0, 2);
		}
		return nl;
	}

	/**
	 * Loads inPath/<bundle>_<lang>.properties for every given language and for ru; a file that
	 * fails to load leaves an empty Properties. For each language it writes its keys in sorted
	 * order as [ru text]=[lang text] and logs and skips any key that ru lacks.
	 */
	public static void convert(String bundleName, String inPath, String outPath, String...langs) {
		PVNStringBuilder sb = new PVNStringBuilder();
		Map<String, Properties> props = new HashMap<>();
		
		String[] flangs = new String[langs.length+1];
		for (int i = 0; i < langs.length; i++)
			flangs[i] = langs[i];
		flangs[langs.length] = STRING_LOCALE_RU;
		
		for (String lng: flangs) {
			log.debug("load: %s", lng);
			Properties p = new Properties();
			try (FileInputStream is = new FileInputStream(inPath + File.separator + bundleName + UNDERSCORE + lng + EXTENSION)) {
				p.load(is);
			} catch (IOException e) {
				log.logStackTrace(e, "props.load()");
			}
			props.put(lng, p);
		}
		
		Properties ruProps = props.get(STRING_LOCALE_RU);
		
		for (String lng: langs) {
			log.debug("convert: %s", lng);
			formatHeader(sb, bundleName, lng);
			Properties p = props.get(lng);
			p.keySet().stream().sorted().forEach( key -> {
				Object ru = ruProps.get(key);
				if (ru == null) {
					log.error("RU: not found, lang=%s, key=%s", lng, key);
				} else
				sb.a(QUOTE_L).a(ru.toString().trim()).a(QUOTE_R).a("=")
					.a(QUOTE_L).a(p.get(key).toString().trim()).a(QUOTE_R).ln();
			});
			formatFooter(sb);
			try {
				FileWriterUtil.saveToFile(outPath + File.separator + bundleName + UNDERSCORE + lng + EXTENSION
						, sb.toString(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				log.logStackTrace(e, "convert");
			}

		}
	}
	
	private static void formatFooter(PVNStringBuilder sb) {
		sb.a("##################################################").ln();
		sb.a("# END OF TRANSLATED PART                         #").ln();
		sb.a("##################################################").ln();
	}
	
	private static void formatHeader(PVNStringBuilder sb, String bundleName, String lng) {
		sb.f("##################################################").ln();
		sb.a("# Language file for ").a(bundleName).a(" bundle. Language ").a(lng).ln();
		sb.a("##################################################").ln();
	}
	
	/**
	 * Called from loadFile with an empty map, so the new file holds only the header and the
	 * footer.
	 */
	private void createFile(File file, Map<String, String> cache, String langCode) throws IOException {
		PVNStringBuilder sb = new PVNStringBuilder();
		formatHeader(sb, bundleName, langCode);
		cache.keySet().stream().sorted().forEach(key -> formatLine(key, cache.get(key)));
		formatFooter(sb);
		FileWriterUtil.saveToFile(file, sb.toString(), fileCharset);
	}
	
	private String formatLine(String str, String trans) {
		return formatLine(PVNStringBuilder.sb(), str, trans).str();
	}
	private PVNStringBuilder formatLine(PVNStringBuilder sb, String str, String trans) {
		return sb.a(QUOTE_L).a(str).a(QUOTE_R).a("=").a(QUOTE_L).a(trans).a(QUOTE_R);
	}

	/**
	 * Parses the file with the same rules as loadFromInputStream and checks for the exact,
	 * untrimmed key.
	 */
	private boolean isKeyExists(File file, String key) throws FileNotFoundException, IOException {
		HashMap<String, String> cache = new HashMap<>();
		try (FileInputStream fileStream = new FileInputStream(file)) {
			loadFromInputStream(fileStream, cache);
		}
		return cache.containsKey(key);
	}

}
