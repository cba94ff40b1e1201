/*
 * Loads the fallback locale's YAML messages from the plugin jar on start and serves text lookups
 * through a LocaleCatalog until stop. Only the fallback locale file is read; the server locale
 * supplier is read once at start and passed to the catalog along with a warning logger for missing
 * keys. Lookups throw before start and after stop.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.localization.LocaleCatalog;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;

public final class BukkitLocalizationService implements LifecycleService, LocalizationService {
    private final JavaPlugin plugin;
    private final Supplier<String> serverLocale;
    /**
     * Null outside the start to stop window; text checks for this.
     */
    private LocaleCatalog catalog;

    public BukkitLocalizationService(JavaPlugin plugin, Supplier<String> serverLocale) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.serverLocale = Objects.requireNonNull(serverLocale, "serverLocale");
    }

    @Override
    public void start() {
        Map<String, Map<String, String>> locales = new LinkedHashMap<>();
        locales.put(LocaleCatalog.FALLBACK_LOCALE, load(LocaleCatalog.FALLBACK_LOCALE));
        // Missing keys are reported through the plugin logger as warnings instead of failing the
        // lookup.
        catalog = new LocaleCatalog(locales, serverLocale.get(),
                key -> plugin.getLogger().warning("Missing localization key: " + key));
    }

    private Map<String, String> load(String locale) {
        String resource = "locales/" + locale + ".yml";
        InputStream stream = plugin.getResource(resource);
        if (stream == null) {
            // A locale file absent from the jar makes start fail.
            throw new IllegalStateException("Missing required locale resource " + resource);
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        Map<String, String> messages = new LinkedHashMap<>();
        // Deep key listing includes nested paths such as "a.b" and the section keys themselves;
        // only string values are kept, so sections, numbers and lists are skipped.
        for (String key : yaml.getKeys(true)) {
            if (yaml.isString(key)) {
                messages.put(key, yaml.getString(key));
            }
        }
        return Map.copyOf(messages);
    }

    @Override
    public String text(String requestedLocale, String key, Map<String, ?> parameters) {
        if (catalog == null) {
            throw new IllegalStateException("Locales have not been loaded");
        }
        return catalog.text(requestedLocale, key, parameters);
    }

    @Override
    public void stop() {
        catalog = null;
    }
}
