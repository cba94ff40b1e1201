// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of plugin.yml: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;
    private final List<Permission> permissions;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(load(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream)));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        this(load(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader)));
    }

    private PluginDescriptionFile(Map<?, ?> yaml) throws InvalidDescriptionException {
        // Any value becomes the name through String.valueOf in this stub, while Bukkit's class
        // also rejects names with characters other than letters, digits, spaces, underscores,
        // periods and hyphens, and turns spaces into underscores.
        name = required(yaml, "name");
        version = required(yaml, "version");
        main = required(yaml, "main");
        commands = new LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, settings) -> {
                Map<String, Object> values = new LinkedHashMap<>();
                if (settings instanceof Map<?, ?> map) map.forEach((key, value) -> values.put(String.valueOf(key), value));
                commands.put(String.valueOf(command), values);
            });
        }
        permissions = new ArrayList<>();
        // Only each permission's default and description are read in this stub, while Bukkit's
        // class also reads its children.
        if (yaml.get("permissions") instanceof Map<?, ?> declared) {
            for (Map.Entry<?, ?> entry : declared.entrySet()) {
                Map<?, ?> settings = entry.getValue() instanceof Map<?, ?> map ? map : Map.of();
                Object rawDefault = settings.get("default");
                PermissionDefault value = rawDefault == null ? Permission.DEFAULT_PERMISSION
                        : PermissionDefault.getByName(String.valueOf(rawDefault));
                if (value == null) {
                    throw new InvalidDescriptionException("'default' of permission " + entry.getKey() + " is invalid: " + rawDefault);
                }
                Object text = settings.get("description");
                permissions.add(new Permission(String.valueOf(entry.getKey()), text == null ? "" : String.valueOf(text), value));
            }
        }
    }

    private static Map<?, ?> load(Object yaml) throws InvalidDescriptionException {
        if (!(yaml instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        return map;
    }

    private static String required(Map<?, ?> yaml, String key) throws InvalidDescriptionException {
        Object value = yaml.get(key);
        if (value == null) throw new InvalidDescriptionException(key + " is not defined");
        return String.valueOf(value);
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    /** Command name to its settings (description, usage, permission, aliases...). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
}
