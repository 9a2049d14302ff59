/*
 * Exposes a HOCON configuration tree, read with the Typesafe Config library, as an
 * ExtendedPreferences store. The no-argument constructor parses a file named after
 * getApplicationNodeName(), found through ExtendedPreferencesProps.findFileInConfDirVariants, and
 * resolves its substitutions; the other constructor wraps a Config the caller supplies. Many
 * public methods forward directly to the held Config, while the keyed getters that take a default
 * check hasPath first and return the default or an empty list when the key is absent. The put and
 * remove overrides have empty bodies, so calls to them leave the held tree as it was.
 */
package kz.dallazo.comps.utils;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigList;
import com.typesafe.config.ConfigMemorySize;
import com.typesafe.config.ConfigMergeable;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigOrigin;
import com.typesafe.config.ConfigResolveOptions;
import com.typesafe.config.ConfigValue;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply getApplicationNodeName, which the no-argument constructor calls while the
 * superclass is still being built, before any subclass field initialisers have run, so the
 * override must not rely on such fields.
 */
public abstract class ExtendedPreferencesHocon extends ExtendedPreferences {
  /**
   * Config is immutable, so resolve, withFallback, withValue and the other with methods below
   * return new objects and never change this field.
   */
  protected Config conf;

  public ExtendedPreferencesHocon() {
    // For a node name "app" the file looked up is "app_extended_props.conf"; resolve() replaces
    // ${...} substitutions and throws if one cannot be resolved.
    conf = ConfigFactory
        .parseFile(
            new File(
                ExtendedPreferencesProps.findFileInConfDirVariants(getApplicationNodeName() + "_extended_props.conf")
            )
        )
        .resolve();
  }

  /**
   * No parsing or resolving happens here; getExtendedConfig passes a subtree of an already
   * resolved tree.
   */
  public ExtendedPreferencesHocon(Config conf) {
    this.conf = conf;
  }

  public Config atKey(String key) {
    return conf.atKey(key);
  }

  public Config atPath(String path) {
    return conf.atPath(path);
  }

  public void checkValid(Config reference, String... restrictToPaths) {
    conf.checkValid(reference, restrictToPaths);
  }

  public Set<Map.Entry<String, ConfigValue>> entrySet() {
    return conf.entrySet();
  }

  public Object getAnyRef(String path) {
    return conf.getAnyRef(path);
  }

  public List<? extends Object> getAnyRefList(String path) {
    return conf.getAnyRefList(path);
  }

  public boolean getBoolean(String path) {
    return conf.getBoolean(path);
  }

  public Long getBytes(String path) {
    return conf.getBytes(path);
  }

  public List<Long> getBytesList(String path) {
    return conf.getBytesList(path);
  }

  public Config getConfig(String path) {
    return conf.getConfig(path);
  }

  public List<? extends Config> getConfigList(String path) {
    return conf.getConfigList(path);
  }

  public double getDouble(String path) {
    return conf.getDouble(path);
  }

  public List<Double> getDoubleList(String path) {
    return conf.getDoubleList(path);
  }

  public long getDuration(String path, TimeUnit unit) {
    return conf.getDuration(path, unit);
  }

  public Duration getDuration(String path) {
    return conf.getDuration(path);
  }

  public List<Long> getDurationList(String path, TimeUnit unit) {
    return conf.getDurationList(path, unit);
  }

  public List<Duration> getDurationList(String path) {
    return conf.getDurationList(path);
  }

  public int getInt(String path) {
    return conf.getInt(path);
  }

  public boolean getIsNull(String path) {
    return conf.getIsNull(path);
  }

  public ConfigList getList(String path) {
    return conf.getList(path);
  }

  public long getLong(String path) {
    return conf.getLong(path);
  }

  public ConfigMemorySize getMemorySize(String path) {
    return conf.getMemorySize(path);
  }

  public List<ConfigMemorySize> getMemorySizeList(String path) {
    return conf.getMemorySizeList(path);
  }

  public Number getNumber(String path) {
    return conf.getNumber(path);
  }

  public List<Number> getNumberList(String path) {
    return conf.getNumberList(path);
  }

  public ConfigObject getObject(String path) {
    return conf.getObject(path);
  }

  public List<? extends ConfigObject> getObjectList(String path) {
    return conf.getObjectList(path);
  }

  public String getString(String path) {
    return conf.getString(path);
  }

  public ConfigValue getValue(String path) {
    return conf.getValue(path);
  }

  public boolean hasPath(String path) {
    return conf.hasPath(path);
  }

  public boolean hasPathOrNull(String path) {
    return conf.hasPathOrNull(path);
  }

  public boolean isEmpty() {
    return conf.isEmpty();
  }

  public boolean isResolved() {
    return conf.isResolved();
  }

  public ConfigOrigin origin() {
    return conf.origin();
  }

  /**
   * Returns the resolved copy only; conf itself is not replaced.
   */
  public Config resolve() {
    return conf.resolve();
  }

  public Config resolve(ConfigResolveOptions options) {
    return conf.resolve(options);
  }

  public Config resolveWith(Config source, ConfigResolveOptions options) {
    return conf.resolveWith(source, options);
  }

  public Config resolveWith(Config source) {
    return conf.resolveWith(source);
  }

  public ConfigObject root() {
    return conf.root();
  }

  public Config withFallback(ConfigMergeable other) {
    return conf.withFallback(other);
  }

  public Config withOnlyPath(String path) {
    return conf.withOnlyPath(path);
  }

  public Config withValue(String path, ConfigValue value) {
    return conf.withValue(path, value);
  }

  @Override
  public String getPreferencesVersion() {
    // A fixed string, independent of anything in the loaded file.
    return "3.1.0";
  }

  public Config withoutPath(String path) {
    return conf.withoutPath(path);
  }

  @Override
  public String get(String key, String def) {
    String ret;
    // hasPath is false for a missing key and for an explicit null value, and both cases return
    // def; a present value of an incompatible type makes getString throw instead.
    if (conf.hasPath(key)) {
      ret = conf.getString(key);
    } else {
      ret = def;
    }
    return ret;
  }

  @Override
  public boolean getBoolean(String key, boolean def) {
    boolean ret;
    if (conf.hasPath(key)) {
      ret = conf.getBoolean(key);
    } else {
      ret = def;
    }
    return ret;
  }

  @Override
  public byte[] getByteArray(String key, byte[] def) {
    return decodeByteArray(key, def);
  }

  @Override
  public double getDouble(String key, double def) {
    double ret;
    if (conf.hasPath(key)) {
      ret = conf.getDouble(key);
    } else {
      ret = def;
    }
    return ret;
  }

  @Override
  public float getFloat(String key, float def) {
    // Reads through get as a string: a default of 1.5f becomes "1.5" and parses back to 1.5f,
    // while a present non-numeric value throws NumberFormatException.
    return Float.parseFloat(get(key, Float.toString(def)));
  }

  @Override
  public int getInt(String key, int def) {
    int ret;
    if (conf.hasPath(key)) {
      ret = conf.getInt(key);
    } else {
      ret = def;
    }
    return ret;
  }

  @Override
  public long getLong(String key, long def) {
    long ret;
    if (conf.hasPath(key)) {
      ret = conf.getLong(key);
    } else {
      ret = def;
    }
    return ret;
  }

  @Override
  public List<Boolean> getBooleanList(String key) {
    // A missing key yields an immutable empty list instead of an exception, so callers cannot add
    // to the result.
    return conf.hasPath(key) ? conf.getBooleanList(key) : Collections.<Boolean>emptyList();
  }

  @Override
  public List<Integer> getIntList(String key) {
    return conf.hasPath(key) ? conf.getIntList(key) : Collections.<Integer>emptyList();
  }

  @Override
  public List<Long> getLongList(String key) {
    return conf.hasPath(key) ? conf.getLongList(key) : Collections.<Long>emptyList();
  }

  @Override
  public List<String> getStringList(String key) {
    return conf.hasPath(key) ? conf.getStringList(key) : Collections.<String>emptyList();
  }

  /**
   * The value is discarded, so a later get still returns the loaded value or the default.
   */
  @Override
  public void put(String key, String value) {

  }

  @Override
  public void putBoolean(String key, boolean value) {

  }

  @Override
  public void putByteArray(String key, byte[] value) {

  }

  @Override
  public void putDouble(String key, double value) {

  }

  @Override
  public void putFloat(String key, float value) {

  }

  @Override
  public void putInt(String key, int value) {

  }

  @Override
  public void putLong(String key, long value) {

  }

  @Override
  public void remove(String key) {

  }

  public ExtendedPreferencesHocon getExtendedConfig(String key) {
    // The anonymous subclass uses the Config constructor, so no file is read, and forwards the
    // node name to the enclosing instance; for a tree {db {url = x}},
    // getExtendedConfig("db").getString("url") returns "x". getConfig throws when the key is
    // missing or not an object.
    return new ExtendedPreferencesHocon(conf.getConfig(key)) {
      @Override
      public String getApplicationNodeName() {
        return ExtendedPreferencesHocon.this.getApplicationNodeName();
      }
    };
  }

  @Override
  public LocalDate getLocalDate(String key) {
    // No default applies: a missing key throws from getString, and text not matching the
    // DateUtils.DDMMYYYY pattern throws DateTimeParseException.
    return LocalDate.parse(conf.getString(key), DateUtils.DDMMYYYY);
  }

  @Override
  public LocalDateTime getLocalDateTime(String key) {
    // Same rules as getLocalDate, using the date-and-time pattern DateUtils.DDMMYYYY_TIME.
    return LocalDateTime.parse(conf.getString(key), DateUtils.DDMMYYYY_TIME);
  }

}
