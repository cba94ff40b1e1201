/*
 * Loads the plugin's configuration from the Bukkit config file and keeps the validated result.
 * start must run before configuration() is read. The file's values are flattened into the dotted
 * keys PluginConfiguration.parse expects, and parse errors are logged as warnings. reload swaps in
 * a new configuration only if UpgradeConfigurationValidator reports nothing for the given buses.
 */
package tr.pelrodor.vanillaCables.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.adapter.paper.PluginKeys;
import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.bus.UpgradeConfigurationValidator;
import tr.pelrodor.vanillaCables.domain.BusComponent;

/// Owns validated configuration and the all-or-nothing reload boundary.
public final class PluginConfigurationService implements LifecycleService {
    private final JavaPlugin plugin;
    private final PluginKeys keys;
    /**
     * Stays null until start runs; configuration() throws until then.
     */
    private PluginConfiguration configuration;

    public PluginConfigurationService(JavaPlugin plugin, PluginKeys keys) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.keys = Objects.requireNonNull(keys, "keys");
    }

    @Override
    public void start() {
        // Writes the bundled default config file only if none exists yet, then reads it.
        plugin.saveDefaultConfig();
        configuration = readConfiguration();
    }

    @Override
    public void stop() { }

    /// Keeps the current configuration when the validator reports any diagnostics for the given buses.
    public boolean reload(Collection<BusComponent> buses) {
        Objects.requireNonNull(buses, "buses");
        plugin.reloadConfig();
        PluginConfiguration candidate = readConfiguration();
        List<String> diagnostics = UpgradeConfigurationValidator.diagnostics(buses, candidate);
        diagnostics.forEach(message ->
                plugin.getLogger().warning("Rejected upgrade cap reload: " + message));
        if (!diagnostics.isEmpty()) {
            return false;
        }
        configuration = candidate;
        return true;
    }

    public PluginConfiguration configuration() {
        if (configuration == null) {
            throw new IllegalStateException("Configuration has not been loaded");
        }
        return configuration;
    }

    /**
     * Each key parse reads must be copied here; a key left out reads as missing and silently takes
     * its default. file.get yields null for absent paths, which parse treats as missing.
     */
    private PluginConfiguration readConfiguration() {
        FileConfiguration file = plugin.getConfig();
        Map<String, Object> values = new HashMap<>();
        values.put("transport.base-transfer-budget",
                file.get("transport.base-transfer-budget"));
        values.put("transport.quantity-upgrade-increment",
                file.get("transport.quantity-upgrade-increment"));
        values.put("format-chest.cooldown-seconds",
                file.get("format-chest.cooldown-seconds"));
        for (String type : List.of("transport-quantity", "filter-capacity", "more-upgrades")) {
            values.put("upgrades." + type + ".base-cap",
                    file.get("upgrades." + type + ".base-cap"));
            values.put("upgrades." + type + ".hard-maximum",
                    file.get("upgrades." + type + ".hard-maximum"));
        }
        values.put("locale", file.get("locale"));
        PluginConfiguration.ValidationResult result = PluginConfiguration.parse(values);
        result.errors().forEach(error ->
                plugin.getLogger().warning("Invalid configuration: " + error));
        return result.configuration();
    }
}
