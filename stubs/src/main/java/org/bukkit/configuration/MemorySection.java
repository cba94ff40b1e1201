// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A configuration section kept in memory, in insertion order. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;

    /** A root section. */
    protected MemorySection() {
        // A root section that is not a MemoryConfiguration is allowed here and just has no
        // defaults; Bukkit's constructor throws IllegalStateException unless the root is a
        // Configuration.
        this.parent = null;
        this.path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    private MemoryConfiguration root() {
        MemorySection section = this;
        while (section.parent != null) section = section.parent;
        return section instanceof MemoryConfiguration configuration ? configuration : null;
    }

    /** The defaults section for the same path, if the root has defaults. */
    private ConfigurationSection defaultSection() {
        MemoryConfiguration root = root();
        if (root == null || root.getDefaults() == null) return null;
        return path.isEmpty() ? root.getDefaults() : root.getDefaults().getConfigurationSection(path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(keys, deep, "");
        return keys;
    }

    private void collect(Set<String> keys, boolean deep, String prefix) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof MemorySection child) {
                child.collect(keys, true, key + ".");
            }
        }
    }

    @Override
    public Object get(String path) {
        ConfigurationSection defaults = defaultSection();
        return get(path, defaults == null ? null : defaults.get(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        // An empty path is not rejected here and is stored as a key of this section; Bukkit throws
        // IllegalArgumentException for it.
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            MemorySection section;
            if (map.get(head) instanceof MemorySection existing) {
                section = existing;
            } else {
                if (value == null) return;
                section = new MemorySection(this, head);
                map.put(head, section);
            }
            section.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection section = new MemorySection(this, path);
            map.put(path, section);
            values.forEach((key, nested) -> section.set(String.valueOf(key), nested));
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return getConfigurationSection(path);
    }

    @Override public String getString(String path) { return getString(path, defaultString(path)); }

    private String defaultString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof String || element instanceof Number || element instanceof Boolean
                        || element instanceof Character) {
                    result.add(element.toString());
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value instanceof ConfigurationSection section) return section;
        // Like Bukkit: a section that exists only in the defaults is created on demand.
        Object fallback = get(path);
        return fallback instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String toString() {
        // Bukkit also appends the root's class name as root='...'; this stub shows only the path.
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
