/*
 * Looks each setting up on every call, first as a JVM system property and then in the component's
 * JNDI environment, and returns the caller's default when neither has it; nothing is cached. The
 * lookup name is the application node name, a slash and the key. Since the node name here is
 * empty, key "timeout" is read as system property "/timeout" or as JNDI name
 * "java:comp/env/timeout". Typed and list getters all go through get.
 */
package kz.dallazo.comps.utils;

import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ExtendedPreferencesJndi extends ExtendedPreferences {
	/**
	 * Used only for debug traces of each name tried and the value found.
	 */
	Logger log = Logger.getLogger(getClass());

	public synchronized String getApplicationNodeName() {
		return "";
	}

	public synchronized String getPreferencesVersion() {
		return "";
	}

	/**
	 * A system property takes precedence over a JNDI entry. A NamingException, such as an unbound
	 * name, is logged at debug level only and leaves defaultValue as the result. A lookup that
	 * returns null has the same outcome.
	 */
	public synchronized String get(String key, String defaultValue) {
		String result = defaultValue;
		String keyName = getApplicationNodeName() + "/" + key;
		if (log.isDebugEnabled()) {
			log.debug("Name for System.getProperty(): " + keyName);
		}
		String str = System.getProperty(keyName);
		if (str != null) {
			result = str;
			if (log.isDebugEnabled()) {
				log.debug("Result from System.getProperty(): " + result);
			}
		} else {
			try {
				// No separator is added because keyName already begins with '/'.
				String jndiName = "java:comp/env" + keyName;
				if (log.isDebugEnabled()) {
					log.debug("JndiName for get(): >" + jndiName + "<");
				}
				InitialContext ic = new InitialContext();
				str = (String)ic.lookup(jndiName);
				if (str == null) {
					if (log.isDebugEnabled()) {
						log.debug("Defval for get(): " + result);
					}
				} else {
					result = str;
					if (log.isDebugEnabled()) {
						log.debug("Result for get(): " + result);
					}
				}
			} catch (NamingException e) {
				if (log.isDebugEnabled()) {
					log.debug("NamingException in get(): " + e.getMessage());
				}
			}
		}
		return result;
	}
	
	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		// Any stored text other than "true", in any letter case, reads as false. A missing value
		// reads as defaultValue.
		return Boolean.parseBoolean(get(key, Boolean.toString(defaultValue)));
	}
	
	public synchronized byte[] getByteArray(String key, byte[] defaultValue) {
		return decodeByteArray(key, defaultValue);
	}
	
	public synchronized double getDouble(String key, double defaultValue) {
		return Double.parseDouble(get(key, Double.toString(defaultValue)));
	}
	
	public synchronized float getFloat(String key, float defaultValue) {
		return Float.parseFloat(get(key, Float.toString(defaultValue)));
	}
	
	public synchronized int getInt(String key, int defaultValue) {
		return Integer.parseInt(get(key, Integer.toString(defaultValue)));
	}
	
	public synchronized long getLong(String key, long defaultValue) {
		return Long.parseLong(get(key, Long.toString(defaultValue)));
	}

	@Override
	public List<Boolean> getBooleanList(String key)	{
		return splitList(key, Boolean::valueOf);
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
	public List<String> getStringList(String key) {
		return splitList(key, item -> item);
	}

	public synchronized void put(String key, String value) {
	}
	
	public synchronized void putBoolean(String key, boolean value) {
	}
	
	public synchronized void putByteArray(String key, byte[] value) {
	}
	
	public synchronized void putDouble(String key, double value) {
	}
	
	public synchronized void putFloat(String key, float value) {
	}
	
	public synchronized void putInt(String key, int value) {
	}
	
	public synchronized void putLong(String key, long value) {
	}
	
	public synchronized void remove(String key) {
	}
}
