// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A node of a configuration tree; paths use '.' between levels ("a.b.c"). */
public interface ConfigurationSection {
    /** The keys of this section; with deep, every nested path too. */
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    /** Whether the path has a value here or in the defaults. */
    boolean contains(String path);

    /** Whether the path has a value here (defaults not counted). */
    boolean isSet(String path);

    String getCurrentPath();

    String getName();

    ConfigurationSection getParent();

    Object get(String path);

    Object get(String path, Object def);

    /** Sets the value; null removes it, a Map becomes a section. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean isInt(String path);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean isDouble(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    boolean isBoolean(String path);

    List<?> getList(String path);

    boolean isList(String path);

    /** The list's strings and primitive values as text; empty when absent. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);
}
