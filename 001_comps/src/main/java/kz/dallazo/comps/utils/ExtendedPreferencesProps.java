/*
 * Read-only preferences backed by a java.util.Properties that is loaded once, at construction,
 * from a file found by probing an ordered list of configuration directories. An XML file named
 * after the application node is preferred. Its INCLUDE_FILE entry can pull in further files whose
 * keys only fill gaps. Otherwise a plain properties file with the same base name is read. The
 * directory search also sets currentPropsDir, which the include step later uses as the base for
 * relative include names. The scalar getters pass through get, so the default is formatted,
 * resolved and parsed back just like a stored value.
 */
package kz.dallazo.comps.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * РЕАЛИЗАЦИЯ КЛАССА НАСТРОЕК КОНФИГУРАЦИОННОГО ФАЙЛА.
 */
public abstract class ExtendedPreferencesProps extends ExtendedPreferences implements StringValueProducer
{
	/**
	 * The constructor tries the XML-named file first and falls back to getFileName() only when no
	 * XML file was found. An IOException is logged and not rethrown, so props can stay null and
	 * every get() then returns its default.
	 */
	public ExtendedPreferencesProps()
	{
	    try
	    {
	      String fileName = getXmlFileName();
	      if (fileName != null)
	      {
	        loadXMLProps(fileName);
	      }
	      else
	        
	      {
	        // If an XML file was found but failed to load, the IOException jumps past this branch,
	        // so the properties file is never tried.
	        fileName = getFileName();
	        if (fileName != null)
	        {
	          loadProps(fileName);
	        
	        }
	      }
	    }
	    catch (IOException e)
	    {
	      Log4JStackTrace.logStackTrace(getClass(), e, "");
	    }
  
	}

 	/**
 	 * Relies on currentPropsDir having been set by getXmlFileName to the directory of the main
 	 * file. Each include name is tried first as given, meaning absolute or relative to the working
 	 * directory, and then relative to that directory. Names found in neither place are skipped
 	 * silently.
 	 */
 	private void loadXMLProps(String fileName) throws IOException
  	{
	    // A fresh Properties is assigned before reading, so a failed read leaves props empty
	    // rather than null.
	    props = new Properties();
	    loadFromXmlFile(fileName, props);
	    String includeNames = props.getProperty("INCLUDE_FILE");
	    if (includeNames != null)
	    {
	      List<String> names = splitExtList(includeNames);
	      for (String includeName : names)
	      {
	        includeName = includeName.trim();
	        File file = new File(includeName);
	        if (file.exists())
	        {
	          addDefaultProps(includeName);
	        }
	      
	        else
	        {
	          includeName = currentPropsDir + includeName;
	          file = new File(includeName);
	          if (file.exists())
	          {
	            addDefaultProps(includeName);
	          }
	        }
	      }
	    }
  	}
	    
  /**
   * Copies only keys the main file lacks, so the main file's value always wins, and for a key
   * shared by several includes the one listed first wins.
   */
  private void addDefaultProps(String fileName)throws IOException
  {
    Properties includeProps = new Properties();
    loadFromXmlFile(fileName, includeProps);
    Set<Object> keySet = includeProps.keySet();
	    
    for (Object key : keySet)
    {
      Object value = props.get(key);
      if (value == null)
      {
    	  props.put(key, includeProps.get(key));
      }
    }
  }
	 	    
  private void loadFromXmlFile(String fileName, Properties tmpProps)throws IOException
  {
    try (FileInputStream is = new FileInputStream(fileName))
    {
      // The main file name always ends in .xml, but an include file may be either XML or classic
      // key=value text, chosen by extension alone.
      if (fileName.endsWith(".xml"))
      {
      	tmpProps.loadFromXML(is);
      }
      else
      {
      	tmpProps.load(is);
      }
    }
  }
	  
  private void loadProps(String fileName)throws IOException
  {
    props = new Properties();
    try (FileInputStream is = new FileInputStream(fileName))
    {
      props.load(is);
    }
  }
	  
  private String getFileName()
  {
    return findFileInConfDirVariants(getApplicationNodeName() + "_extended_props.properties");
  }


	    protected String currentPropsDir;
	    protected static final int CONF_DIR_VARIANTS_WILDFLY10 = 0;
	    protected static final int CONF_DIR_VARIANTS_JBOSS = 1;
	    protected static final int CONF_DIR_VARIANTS_CATALINA = 2;
	    protected static final int CONF_DIR_ENVIRONMENT = 7;
	    /**
	     * Search order, where the first existing file wins. A null entry means the system property
	     * or environment variable is unset, and it is skipped. An empty entry stands for the
	     * working directory.
	     */
	    protected static final String[] CONF_DIR_VARIANTS = new String[8];

	    static
	    {
	      
	    	CONF_DIR_VARIANTS[CONF_DIR_VARIANTS_WILDFLY10] = System.getProperty("jboss.server.config.dir");
	        CONF_DIR_VARIANTS[CONF_DIR_VARIANTS_JBOSS] = System.getProperty("jboss.server.home.dir") == null ? null : System.getProperty("jboss.server.home.dir")+File.separator+"conf";
	        CONF_DIR_VARIANTS[CONF_DIR_VARIANTS_CATALINA] = System.getProperty("catalina.home") == null ? null : System.getProperty("catalina.home")+File.separator+"conf";
	        CONF_DIR_VARIANTS[3] = "";
	        CONF_DIR_VARIANTS[4] = "conf"+File.separator+"local";
	        CONF_DIR_VARIANTS[5] = "conf";
	        CONF_DIR_VARIANTS[6] = System.getProperty("extended.props.dir");
	        CONF_DIR_VARIANTS[CONF_DIR_ENVIRONMENT] = System.getenv("EXTENDED_PROPS_DIR");
	    }

	    protected String getXmlFileName()
	    {
	      String fullPath = null;
	      String appFileName = getApplicationNodeName() + "_extended_props.xml";
	      currentPropsDir = "";
	      // currentPropsDir is overwritten for every non-null directory probed. After a hit it
	      // holds the matching directory with a trailing separator. With no hit it is left at the
	      // last non-null entry probed.
	      for (String dir : CONF_DIR_VARIANTS)
	      {
	        fullPath = findConfFileInDir(dir, appFileName);
	        if (fullPath != null)
	        {
	          break;
	        }
	      }
	      return fullPath;
	    }

	  /**
	   * Unlike getXmlFileName, this never touches currentPropsDir. An empty dir means the working
	   * directory, as in findConfFileInDir.
	   */
	  public static String findFileInConfDirVariants(String fileName)
	  {
	    String fullPath = null;
	    String name = null;
	    for (String dir : CONF_DIR_VARIANTS)
	    {
	      if (dir != null)
	      {
	        name = dir.equals("") ? fileName : dir + File.separator + fileName;
	        File file = new File(name);
	        if (file.exists())
	        {
	          fullPath = name;
		      break;
	        }
	      }
	    }
		
	    return fullPath;
	  }

	    private String findConfFileInDir(String dir, String fileName)
	    {
	      String fullPath = null;
	      if (dir != null)
	      {
	        String name;
	        if (dir.equals(""))
	        {
	          currentPropsDir = dir;
	          name = fileName;
	        }
	        else
	        {
	          currentPropsDir = dir + File.separator;
	          name = currentPropsDir + fileName;
	        }
	        File file = new File(name);
	        if (file.exists())
	        {
	          fullPath = name;
	        }
	      }
	      return fullPath;
	    }

	  
	  /**
	   * Stays null only when neither the XML nor the properties file was found in any directory.
	   */
	  protected Properties props; // Property collection.


	/**
	 * Получить версию узла настроек
	 */
	@Override
	public String getPreferencesVersion()
	{
		return "1.0";
	}

	@Override
	public String getKeyValue(String key) 
	{
		return get(key, null);
	}

	/**
	 * When the key is missing, def goes through the same trim and key resolution as a stored
	 * value. With no props loaded, def is returned as it is.
	 */
	@Override
	public String get(String key, String def)
	{
		String result = def;
		if (props != null)
		{
			String val = props.getProperty(key, def);
			if (val != null)
			{
				StringKeyResolver keyResolver = new StringKeyResolver(this);
				result = keyResolver.resolve(val.trim());
			}
		}
		return result;
	}

	@Override
	public boolean getBoolean(String key, boolean def)
	{
		// parseBoolean never throws. Only "true" in any letter case gives true, so a stored "yes"
		// or "1" reads as false even when def is true.
		return Boolean.parseBoolean(get(key, Boolean.toString(def)));
		
	}

	/**
	 * The put and remove methods below are no-ops, so these preferences are read-only.
	 */
	@Override
	public byte[] getByteArray(String key, byte[] def) 
	{
		return decodeByteArray(key, def);
	}

	@Override
	public double getDouble(String key, double def) 
	{
		// Like getInt, getDouble, getFloat and getLong parse without a fallback, so a stored value
		// such as "1,5" throws NumberFormatException instead of returning def.
		return Double.parseDouble(get(key, Double.toString(def)));
	}

	@Override
	public float getFloat(String key, float def)
	{
		return Float.parseFloat(get(key, Float.toString(def)));
	}

	/**
	 * A non-numeric value throws NumberFormatException. There is no fallback to def.
	 */
	@Override
	public int getInt(String key, int def)
	{
		return Integer.parseInt(get(key, Integer.toString(def)));
		
	}

	@Override
	public long getLong(String key, long def)
	{
		return Long.parseLong(get(key, Long.toString(def)));
	}

	@Override
	public void put(String key, String value)
	{
	}

	@Override
	public void putBoolean(String key, boolean value) 
	{
	}

	@Override
	public void putByteArray(String key, byte[] value)
	{
	}

	@Override
	public void putDouble(String key, double value) 
	{
	}

	@Override
	public void putFloat(String key, float value) 
	{
	}

	@Override
	public void putInt(String key, int value)
	{
	}

	@Override
	public void putLong(String key, long value) 
	{
	}

	@Override
	public void remove(String key)
	{
	}

	
	
	@Override
	public List<Boolean> getBooleanList(String key)
	{
		// Each token becomes true only if it is "true" in any letter case, and false otherwise.
		return getStringList(key).stream().map(s -> new Boolean(s)).collect(Collectors.toList());
	}
	
	@Override
	public List<Integer> getIntList(String key)
	{
		// An empty value yields [""] from getStringList, so new Integer throws
		// NumberFormatException. getLongList behaves the same way.
		return getStringList(key).stream().map(s -> new Integer(s)).collect(Collectors.toList());
	}
	
	@Override
	public List<Long> getLongList(String key)
	{
		return getStringList(key).stream().map(s -> new Long(s)).collect(Collectors.toList());
	}


	/**
	 * Tokens are trimmed, so "1, 2" yields "1" and "2". An empty value gives a one-element list
	 * [""].
	 */
	@Override
	public List<String> getStringList(String key)
	{
		return splitList(key, item -> item);
	}

	
}
