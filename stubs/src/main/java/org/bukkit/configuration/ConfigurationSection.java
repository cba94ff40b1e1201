// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A node of a configuration tree; paths use '.' between levels ("a.b.c"). */
public interface ConfigurationSection {
    /** The keys of this section; with deep, every nested path too. */
    Set<String> getKeys(boolean deep);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets the value; null removes it, a Map becomes a section. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path, int def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    /** The list's strings and primitive values as text; empty when absent. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
