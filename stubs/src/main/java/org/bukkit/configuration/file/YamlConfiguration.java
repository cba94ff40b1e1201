// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration in YAML, read with SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        return new Yaml(new SafeConstructor(new LoaderOptions()));
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (YAMLException failure) {
            throw new InvalidConfigurationException(failure);
        } catch (ClassCastException failure) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (loaded == null) return;
        if (!(loaded instanceof Map<?, ?> values)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        values.forEach((key, value) -> set(String.valueOf(key), value));
    }

    /** Reads the file; a missing file gives an empty configuration, a broken one is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (java.io.FileNotFoundException missing) {
            // A missing file simply gives an empty configuration.
        } catch (IOException | InvalidConfigurationException failure) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, failure);
        }
        return configuration;
    }

    /** Reads the text; broken text is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(reader);
        } catch (IOException | InvalidConfigurationException failure) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", failure);
        }
        return configuration;
    }
}
