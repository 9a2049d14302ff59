package kz.dallazo.comps.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;
import java.util.zip.CRC32;

/**
 *	Base class for storing Java Preferences info with ExtendedProperties and extened abilities for checking
 *  for software updates. This class also allows to store Java Properties in different storage mediums.
 */
public abstract class ExtendedPreferencesPrefs extends ExtendedPreferences {
	private Preferences prefs;

	/**
	 * The constructor calls overridable methods (getPreferencesNodeName, getPreferencesVersion and
	 * the supply* methods) before subclass fields are initialized, so overrides must not depend on
	 * those fields.
	 */
	public ExtendedPreferencesPrefs() {
		super();
		createPrefs();
		// bloody magic with crc32
		//------------------------ calculate CRC -------------------------------------------
		Properties props = new Properties();
		// The version string is put into the key set, so changing it changes the checksum and
		// resets stored preferences.
		props.setProperty(getPreferencesVersion(), "Version. This property control synchronization between application and preference storage.");
		supplyDefaultPreferences(props);
		Enumeration e = props.keys();
		StringBuffer sb = new StringBuffer();
		// props always holds at least the version key and "SP", so the enumeration is never empty
		// here.
		do
			sb.append((String)e.nextElement());
		while (e.hasMoreElements());
		CRC32 crc32 = new CRC32();
		// Only key names are hashed, not values, and in Hashtable enumeration order. Changing just
		// a default value therefore does not trigger a rebuild.
		crc32.update(sb.toString().getBytes());
		long newval = crc32.getValue();
		//-------------------------------------------------------------------------------------
		long oldval = prefs.getLong(CRC32_KEY, 0);
		// On a mismatch, the prefs node is wiped and refilled with expanded defaults. Values a
		// user changed under prefs are lost, while the vars node is kept.
		if (oldval == 0 || oldval != newval) {
			removePreferencesNode();
			Properties vardefs = new Properties();
			supplyDefaultVariables(vardefs);
			Preferences vars = Preferences.systemRoot().node(getVariablesNodeName());
			e = props.keys();
			do {
				String key = (String)e.nextElement();
				// Each default is expanded before storing. Variables already present in the vars
				// node win over defaults supplied in code.
				prefs.put(key, checkVariables(vars, vardefs, props.getProperty(key)));
			} while (e.hasMoreElements());
			// stored last, so defaults that failed to expand are tried again next time
			prefs.putLong(CRC32_KEY, newval);
		}
	}

	private void createPrefs() {
		prefs = Preferences.systemRoot().node(getPreferencesNodeName());
	}

	/**
	 * Same [name] grammar as the JDBC variant. A value stored in vars takes precedence; when it is
	 * empty or missing, the code default is used and written back to vars. An empty stored value
	 * therefore counts as unset.
	 */
	private String checkVariables(Preferences vars, Properties vardefs, String val) {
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
					String varvalue = vars.get(varName, "");
					if (varvalue.equals("")) {
						String vardefvalue = vardefs.getProperty(varName);
						if (vardefvalue == null)
							throw new ExtendedPropertiesVariableParsingException("Unknown variable (" + varName + ")");
						else {
							body.append(vardefvalue);
							vars.put(varName, vardefvalue);
						}
					} else body.append(varvalue);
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

	/**
	 * override this __ONLY__ for known variables not preferences. Just set them in form 'prop.put("variable_name", "<variable_value>")'
	 * don't forget to include in message text [] pack of charaсters. Also don't forget to add call to your parent - that means to 
	 * super.supplyDefaultVariables(vars).
	 * 
	 * @param vars
	 */
	protected void supplyDefaultVariables(Properties vars) {
		// Subclasses that override this must call super so that [SP] in the default preferences
		// still resolves.
		vars.setProperty("SP", "\\");
	}

	/**
	 * override this for supply default preferences in application namespace
	 * @param props
	 */
	protected void supplyDefaultPreferences(Properties props) {
		// Subclasses that override this must call super, or the base key "SP" disappears from the
		// checksum and from the stored defaults.
		props.setProperty("SP", "[SP]");
	}

	protected String getPreferencesNodeName() {
		return (getApplicationNodeName() + "/prefs");
	}

	protected String getVariablesNodeName() {
		return (getApplicationNodeName() + "/vars");
	}

	public synchronized String get(String key, String defaultValue) {
		return prefs.get(key, defaultValue);
	}
	
	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	public synchronized byte[] getByteArray(String key, byte[] defaultValue) {
		return prefs.getByteArray(key, defaultValue);
	}
	
	public synchronized double getDouble(String key, double defaultValue) {
		return prefs.getDouble(key, defaultValue);
	}
	
	public synchronized float getFloat(String key, float defaultValue) {
		return prefs.getFloat(key, defaultValue);
	}
	
	public synchronized int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
	
	public synchronized long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public synchronized void put(String key, String value) {
		prefs.put(key, value);
	}

	public synchronized void putBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
	}

	public synchronized void putByteArray(String key, byte [] value) {
		prefs.putByteArray(key, value);
	}
	
	public synchronized void putDouble(String key, double value) {
		prefs.putDouble(key, value);
	}

	public synchronized void putFloat(String key, float value) {
		prefs.putFloat(key, value);
	}
	
	public synchronized void putInt(String key, int value) {
		prefs.putInt(key, value);
	}
	
	public synchronized void putLong(String key, long value) {
		prefs.putLong(key, value);
	}
	
	public synchronized void remove(String key) {
		prefs.remove(key);
	}

	protected void setPropertyAsVariable(Properties props, String key) {
		// Makes the default value "[key]", so it resolves to the variable of the same name.
		props.setProperty(key, "[" + key + "]");
	}

	/*
	 * You can call this method to remove Preferences node. The node is recreated empty afterwards.
	 */
	public synchronized void removePreferencesNode() {
		try {
			// A removed node cannot be reused, so a fresh node must be obtained before any further
			// get or put.
			prefs.removeNode();
			createPrefs();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/*
	 * You can call this method to remove application Preferences node. The preferences node is recreated empty afterwards.
	 */
	public synchronized void removeApplicationNode() {
		Preferences appnode = Preferences.systemRoot().node(getApplicationNodeName());
		try {
			// This also removes the vars node under the application node, unlike
			// removePreferencesNode.
			appnode.removeNode();
			createPrefs();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the file cannot be written or the node cannot be read.
	 */
	public synchronized boolean saveToXML(String fileName) {
		try (FileOutputStream os = new FileOutputStream(new File(fileName))) {
			Preferences appnode = Preferences.systemRoot().node(getApplicationNodeName());
			appnode.exportSubtree(os);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return false;
	}

	public synchronized boolean loadFromXML(String fileName) {
		// The existing application subtree is removed before the import, so keys absent from the
		// file do not survive. A file that cannot be opened leaves the node as it is; one that is
		// not valid preferences XML leaves it empty. Returns false in both cases.
		try (FileInputStream is = new FileInputStream(new File(fileName))) {
			removeApplicationNode();
			Preferences.importPreferences(is);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidPreferencesFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * At least this template call methods for preferences remove/load/save to file
	 * @param args
	 * @param p
	 * @param moduleName
	 */
	protected static void mainMethodTemplate(String[] args, ExtendedPreferencesPrefs p, String moduleName) {
		System.out.println(moduleName + " Configuration Utility. Version " + p.getPreferencesVersion());
		// save and load need a file name; without one the usage is shown
		if (args.length > 1 || args.length == 1 && args[0].equals("remove")) {
			// remove actual prefs
			if (args[0].equals("remove")) {
				p.removeApplicationNode();
				System.out.println(moduleName + ": Node " + p.getPreferencesNodeName() + " removed.");
			} else if (args[0].equals("save")) {
				// save to localfile
				if (p.saveToXML(args[1]))
					System.out.println(moduleName + ": Node exported to file -> " + args[1]);
				else
					System.out.println(moduleName + ": Node not exported to file -> " + args[1]);
			} else if (args[0].equals("load")) {
				// load from localfile
				if (p.loadFromXML(args[1]))
					System.out.println(moduleName + ": Node imported from file -> " + args[1]);
				else
					System.out.println(moduleName + ": Node not imported from file -> " + args[1]);
			}
		} else {
			System.out.println("Use:");
			System.out.println(p.getClass().getName() + " <command> [< file name>]");
			System.out.println("   remove");
			System.out.println("   save < file name>");
			System.out.println("   load < file name>");
			System.out.println("   load test");
		}
	}
}
