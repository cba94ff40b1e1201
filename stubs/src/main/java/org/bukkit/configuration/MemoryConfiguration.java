// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration;

import java.util.Map;

/** A root configuration section that may have a defaults configuration behind it. */
public class MemoryConfiguration extends MemorySection {
    private MemoryConfiguration defaults;

    public MemoryConfiguration() { }

    public MemoryConfiguration getDefaults() { return defaults; }

    public void setDefaults(MemoryConfiguration defaults) { this.defaults = defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    public void addDefaults(Map<String, Object> values) {
        values.forEach(this::addDefault);
    }
}
