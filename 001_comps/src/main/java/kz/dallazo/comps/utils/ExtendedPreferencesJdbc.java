/*
 * Loads every setting once, in the constructor, from a settings table reached through a DataSource
 * whose JNDI name is itself read from the component environment, and then answers all reads from
 * memory. Rows of type 'V' define variables and rows of type 'P' hold the settings. Each 'P' value
 * has its [name] references replaced by the matching variable before it is stored. Typed getters
 * parse the string from get, and list getters use the base class's comma splitting.
 */
package kz.dallazo.comps.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ExtendedPreferencesJdbc extends ExtendedPreferences {
	/**
	 * Expanded 'P' values keyed by settings_id. Only the constructor fills it, so later changes to
	 * the table are not seen by this instance.
	 */
	Properties props;

	public ExtendedPreferencesJdbc() {
		props = new Properties();
		try {
			InitialContext ic = new InitialContext();
			// The environment entry holds only the name of the DataSource, which is then looked up
			// in a second step.
			String ds_name = (String)ic.lookup("java:comp/env/ExtendedPreferencesJdbcDS");
			DataSource ds = (DataSource)ic.lookup(ds_name);
			// closed on every path, an SQL or variable error included
			try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
				ResultSet rs = null;
				// Variables are loaded first because each 'P' value is expanded against the
				// complete set of variables as it is read.
				rs = stmt.executeQuery("SELECT settings_id, value FROM settings WHERE type = 'V'");
				Properties vardefs = new Properties();
				while (rs.next()) vardefs.put(rs.getString(1), rs.getString(2));
				rs.close();
				rs = stmt.executeQuery("SELECT settings_id, value FROM settings WHERE type = 'P'");
				props = new Properties();
				while (rs.next()) props.put(rs.getString(1), checkVariables(vardefs, rs.getString(2)));
				rs.close();
			}
		} catch (NamingException e) {
			throw new IllegalStateException("NamingException in ExtendedPreferencesJdbc: " + e.getMessage());
		} catch (SQLException e) {
			throw new IllegalStateException("SQLException in ExtendedPreferencesJdbc: " + e.getMessage());
		}
	}

	/**
	 * Copies val to the result character by character, except that text between '[' and ']' is
	 * taken as a variable name and replaced by its value from vardefs. For example, with vardefs
	 * DIR=/opt, "[DIR]/log" becomes "/opt/log". Substituted values are inserted as they are and
	 * are not scanned again. A nested '[', a stray ']', an empty "[]" or an unknown name throws
	 * ExtendedPropertiesVariableParsingException. A '[' still open at the end drops the collected
	 * name without an error.
	 */
	private String checkVariables(Properties vardefs, String val) {
		int mode = NORMAL;
		StringBuffer var = new StringBuffer();
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < val.length(); i++) {
			char c = val.charAt(i);
			if (c == '[') {
				if (mode == NORMAL) mode = VARIABLE;
				else throw new ExtendedPropertiesVariableParsingException("Char [ in body of variable (" + var.toString() + ")");
			} else if (c == ']') {
				if (mode == VARIABLE && var.length() > 0) {
					mode = NORMAL;
					String varName = var.toString();
					var.setLength(0);
					String vardefvalue = vardefs.getProperty(varName);
					if (vardefvalue == null) throw new ExtendedPropertiesVariableParsingException("Unknown variable (" + varName + ")");
					else body.append(vardefvalue);
				} else if (mode == VARIABLE && var.length() == 0) {
					throw new ExtendedPropertiesVariableParsingException("Empty variable (" + val + ")");
				} else if (mode != VARIABLE)
					throw new ExtendedPropertiesVariableParsingException("Char [ outside of variable body (" + val + ")");
			} else {
				if (mode == NORMAL) body.append(c);
				else var.append(c);
			}
		}
		return body.toString();
	}

	public synchronized String getPreferencesVersion() {
		return null;
	}

	public synchronized String getApplicationNodeName() {
		return null;
	}
	
	/**
	 * A key not loaded from the table yields defaultValue, which may itself be null.
	 */
	public synchronized String get(String key, String defaultValue) {
		String retval = (String)props.get(key);
		if (retval == null) retval = defaultValue;
		return retval;
	}
	
	public synchronized boolean getBoolean(String key, boolean defaultValue) {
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
		// The default is turned into text and parsed back, so a stored value that is not a valid
		// int throws NumberFormatException instead of yielding the default.
		return Integer.parseInt(get(key, Integer.toString(defaultValue)));
	}
	
	public synchronized long getLong(String key, long defaultValue) {
		return Long.parseLong(get(key, Long.toString(defaultValue)));
	}

	@Override
	public List<Boolean> getBooleanList(String key)
	{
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
