// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration;

/** A root configuration section that may have a defaults configuration behind it. */
public class MemoryConfiguration extends MemorySection {
    private MemoryConfiguration defaults;

    public MemoryConfiguration() { }

    public MemoryConfiguration getDefaults() { return defaults; }

    public void setDefaults(MemoryConfiguration defaults) { this.defaults = defaults; }
}
