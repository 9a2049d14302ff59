package kz.dallazo.comps.utils;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import kz.dallazo.comps.utils.extlistparser.ExtListParser;
import kz.dallazo.comps.utils.extlistparser.ParseException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * Базовый класс для поддержки расширенных конфигурационных настроек.
 * Логика работы:
 * - по умолчанию (unix) настройки хранятся в /etc/.java/.systemPrefs/<application node name>
 * - теоретически в зависимости от программной реализации возможно хранение настроек еще где-то
 * - для задания пути к конкретной реализации используется параметр Java VM -Dextended_preferences_class в JBoss
 * - системно элементы настроек сгруппированы в "узлы", общее правило формирования полного имени параметра
 *     <application node name>/<prefix>/paramname
 *   где
 *     <application node name> - имя предки в дереве настроечных элементов под которыми происходит группировка
 *             для конкретного программного модуля ИС (сервиса или отчета)
 *     <prefix> - название узла поддерева, может задаваться
 *     paramname - имя параметра, уникально в пределах узла
 */
public abstract class ExtendedPreferences {
	/**
	 * Parser state for checkVariables in the subclasses: NORMAL copies characters to the output,
	 * VARIABLE collects a variable name between '[' and ']'.
	 */
	protected static final int NORMAL = 0;
	protected static final int VARIABLE = 1;

	public static final String EXTENDED_PREFERENCES_CLASS = "extended_preferences_class";

	public static final String LOG4J_CONF_KEY = "log4j.conf.file";

	/**
	 * Key under which ExtendedPreferencesPrefs stores the checksum of its default key set. A
	 * stored value of 0 or a missing key always forces the defaults to be rebuilt.
	 */
	protected static final String CRC32_KEY = "crc32";

	/**
	 * Create instance of ExtendedPreferences class with class name passed as parameter
	 * @param preferencesClassName specified class name for ExtendedPreferences implementation
	 * @return ExtendedPreferences instance
	 */
	public static synchronized ExtendedPreferences getInstance(String preferencesClassName) {
		// Loads the class with the context class loader and initializes it. The class must be a
		// public ExtendedPreferences subclass with a public no-argument constructor; any loading
		// failure becomes an IllegalStateException. A class of another type fails with
		// ClassCastException, and a null name is not caught here.
		ExtendedPreferences prefs = null;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// newInstance runs the constructor, so constructor work such as the JDBC load or the
			// CRC check in subclasses happens on every call. Callers get a new instance each time,
			// not a shared one.
			prefs = (ExtendedPreferences)Class.forName(preferencesClassName, true, cl).newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException("InstantiationException in ExtendedPreferences: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("IllegalAccessException in ExtendedPreferences: " + e.getMessage()); 
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("ClassNotFoundException in ExtendedPreferences: " + e.getMessage());
		}
		return prefs;
	}

	public static synchronized String getExtendedPreferencesClassName() {
		// The system property takes precedence over the JNDI entry. Only a null property falls
		// through to JNDI; an empty string is used as the class name.
		String preferencesClassName = System.getProperty(EXTENDED_PREFERENCES_CLASS);
		// если параметр в узле не задан, пробуем найти в контексте
		if (preferencesClassName == null) {
			try {
				InitialContext ic = new InitialContext();
				// When the entry is not bound, this throws IllegalStateException, so getInstance()
				// fails if neither source names a class.
				preferencesClassName = (String)ic.lookup("java:comp/env/ExtendedPreferences");
			} catch (NamingException e) {
				throw new IllegalStateException("NamingException in ExtendedPreferences: " + e.getMessage());
			}
		}
		return preferencesClassName;
	}

	/**
	 * Create instance of ExtendedPreferences class with class name passed as system property
	 * @return ExtendedPreferences instance
	 */
	public static synchronized ExtendedPreferences getInstance() {
		return getInstance(getExtendedPreferencesClassName());
	}

	/**
	 * Default case for applicationNodeName (NOT for Prefs, NOT for Jdbc!)
	 * @return String applicationNodeName
	 */
	public abstract String getApplicationNodeName();

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract String get(String key, String defaultValue);

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract boolean getBoolean(String key, boolean defaultValue);

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract byte[] getByteArray(String key, byte[] defaultValue);

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract double getDouble(String key, double defaultValue);

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract float getFloat(String key, float defaultValue);

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract int getInt(String key, int defaultValue);

	/**
	 * Возвращает значение простого параметра. Если не существует, возвращает defaultValue.
	 * @param key - Key, whose associated value is to be returned.
	 * @param defaultValue - the value to be returned in the event that a value can not be returned by the Preferences object.
	 * @return the value associated with key, or defaultValue if no value is stored.
	 */
	public abstract long getLong(String key, long defaultValue);

	/**
	 * Функция должна возвращать перечисление строк или пустое.
	 * @param key - имя параметра
	 * @return List
	 */
	public abstract List<String> getStringList(String key);

	/**
	 * Функция должна возвращать перечисление чисел или пустое.
	 * @param key - имя параметра
	 * @return List
	 */
	public abstract List<Integer> getIntList(String key);

	/**
	 * Функция должна возвращать перечисление чисел или пустое.
	 * @param key - имя параметра
	 * @return List
	 */
	public abstract List<Long> getLongList(String key);

	/**
	 * Функция должна возвращать перечисление логических значений или пустое.
	 * @param key - имя параметра
	 * @return List
	 */
	public abstract List<Boolean> getBooleanList(String key);

	/**
	 * Возвращает значение параметра заданного в виде:
	 *   /AAA/BBB/CCC => {DDD,222,"EEE FFF"}
	 *   /XXX/YYY/ZZZ => 222
	 *   /NNN/MMM/LLL => "sdf"
	 * @param key - имя параметра в списке
	 * @return List<String> содержащий имена параметров в одноуровневой структуре.
	 */
	public List<String> getExtList(String key) {
		// Missing keys are parsed as an empty string. Since get may return null in subclasses when
		// given a null default, "" is passed to avoid that.
		return splitExtList(get(key, ""));
	}

	/**
	 * Разбирает строку расширенного списка; при ошибке разбора возвращает пустой список.
	 * @param text строка для разбора
	 * @return список элементов
	 */
	public List<String> splitExtList(String text) {
		List<String> result = new ArrayList<String>();
		try {
			// Any ParseException yields an empty list, so a malformed value looks the same as an
			// absent one to callers.
			result = ExtListParser.parse(text);
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * Разбирает значение, заданное через запятую: каждый элемент без пробелов по краям передаётся
	 * converter. Отсутствующий параметр даёт пустой список.
	 */
	protected <T> List<T> splitList(String key, Function<String, T> converter) {
		List<T> result = new ArrayList<T>();
		String value = get(key, null);
		if (value != null) {
			for (String item : value.split(",")) {
				result.add(converter.apply(item.trim()));
			}
		}
		return result;
	}

	/**
	 * Массив байт хранится текстом Base64, как в java.util.prefs. Отсутствующий параметр даёт
	 * defaultValue.
	 */
	protected byte[] decodeByteArray(String key, byte[] defaultValue) {
		String value = get(key, null);
		return value == null ? defaultValue : Base64.getDecoder().decode(value);
	}

	/**
	 * Дата в формате dd.MM.yyyy; отсутствующий параметр даёт исключение.
	 */
	public LocalDate getLocalDate(String key) {
		return LocalDate.parse(get(key, null), DateUtils.DDMMYYYY);
	}

	/**
	 * Дата и время в формате dd.MM.yyyy HH:mm:ss; отсутствующий параметр даёт исключение.
	 */
	public LocalDateTime getLocalDateTime(String key) {
		return LocalDateTime.parse(get(key, null), DateUtils.DDMMYYYY_TIME);
	}

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void put(String key, String value);

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void putBoolean(String key, boolean value);

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void putByteArray(String key, byte[] value);

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void putDouble(String key, double value);

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void putFloat(String key, float value);

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void putInt(String key, int value);

	/**
	 * Устанавливает значение простого параметра.
	 * @param key Key with which the specified value is to be associated.
	 * @param value Value to be associated with the specified key.
	 */
	public abstract void putLong(String key, long value);

	/**
	 * Removes the value associated with the specified key. (A removed key
	 * may immediately reappear with a non-default value if the
	 * implementation has non-volatile backing store which cannot be removed.
	 * For example, a putBoolean should be done here for such case.)
	 * @param key Key whose mapping is to be removed.
	 */
	public abstract void remove(String key);

	/**
	 * This function should return unique string that denotes profile of actual software set for the module. When stored
	 * preferences will not match with this set it should be deleted and recreated with brand new default data.
	 * Useful to supply interface for changing some data when it will change in application. To do supports this
	 * just append this string to all keys of your property base.
	 * 
	 * @return unique version string.
	 */
	public abstract String getPreferencesVersion();

	/**
	 * Функция для загрузки Properties для доступа к JNDI по умолчанию
	 */
	public Properties loadInitialContextProperties() {
		// A null prefix means the plain JNDI property names are used as keys.
		return loadInitialContextProperties(null);
	}

	/**
	 * Функция для загрузки Properties для доступа к JNDI по умолчанию
	 * @param prefix префикс для ключей в настройках по умолчанию (например: clientDir)
	 */
	public Properties loadInitialContextProperties(String prefix) {
		Properties p = new Properties();
		// Each JNDI property is read from the preferences first and falls back to the given
		// default when absent. For example, with prefix "clientDir" the provider URL is read from
		// "clientDir." followed by Context.PROVIDER_URL.
		p.put(Context.URL_PKG_PREFIXES, get(formatKey(prefix, Context.URL_PKG_PREFIXES), "org.jboss.naming:org.jnp.interfaces"));
		p.setProperty(Context.INITIAL_CONTEXT_FACTORY, get(formatKey(prefix, Context.INITIAL_CONTEXT_FACTORY), "org.jnp.interfaces.NamingContextFactory"));
		p.put(Context.PROVIDER_URL, get(formatKey(prefix, Context.PROVIDER_URL), "localhost"));
		return p;
	}

	private String formatKey(String prefix, String name) {
		// A null or empty prefix yields the bare name; otherwise prefix and name are joined by
		// '.', so ("a", "b") gives "a.b".
		return ((prefix == null || prefix.isEmpty()) ? name : prefix + '.' + name);
	}

	/**
	 * Default implementation for log4j initialization
	 */
	public void initLog4j() {
		// standart log4j initialization
		File configFile = new File(get(LOG4J_CONF_KEY, "conf" + File.separator + getApplicationNodeName() + "_log4j.properties"));
		// If the file is missing, log4j falls back to console output with the basic configuration
		// instead of failing. The default path is relative to the working directory; for node name
		// "x" it is conf/x_log4j.properties.
		if (configFile.exists()) {
			PropertyConfigurator.configure(configFile.getAbsolutePath());
		} else {
			BasicConfigurator.configure();
		}
	}
}
