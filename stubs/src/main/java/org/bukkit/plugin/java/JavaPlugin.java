// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Base class of a plug-in's main class. The stand-in's JavaPluginLoader fills in the server,
 * description, data folder, resources and logger right after construction.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private Function<String, URL> resources;
    private Logger logger;
    private FileConfiguration newConfig;
    private boolean enabled;

    /**
     * Checks nothing, unlike Bukkit's constructor, which throws IllegalStateException when the
     * class was not loaded by a plug-in class loader; here init supplies the fields afterwards.
     */
    public JavaPlugin() { }

    final void init(Server server, PluginDescriptionFile description, File dataFolder,
            Function<String, URL> resources, Logger logger) {
        this.server = Objects.requireNonNull(server, "server");
        this.description = Objects.requireNonNull(description, "description");
        this.dataFolder = Objects.requireNonNull(dataFolder, "dataFolder");
        this.configFile = new File(dataFolder, "config.yml");
        this.resources = Objects.requireNonNull(resources, "resources");
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /** Switches the plug-in on or off, calling onEnable / onDisable on a change. */
    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return description.getName(); }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }

    /** The command declared in plugin.yml under this name (or alias), or null. */
    public PluginCommand getCommand(String name) {
        // Only the plain lower-cased name is looked up; Bukkit's getCommand also tries the name
        // prefixed with the plug-in's name and a colon before giving null.
        PluginCommand command = server.getPluginCommand(name.toLowerCase(java.util.Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    /** Reads config.yml from the data folder, with the bundled config.yml as its defaults. */
    @Override
    public void reloadConfig() {
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(configFile);
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            loaded.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
        newConfig = loaded;
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /** Copies a bundled resource into the data folder; an existing file is kept unless replace is set. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            Files.createDirectories(outFile.getParentFile().toPath());
            if (!outFile.exists() || replace) {
                try (OutputStream out = Files.newOutputStream(outFile.toPath())) {
                    in.transferTo(out);
                }
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because "
                        + outFile.getName() + " already exists.");
            }
        } catch (IOException failure) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, failure);
        }
    }

    /** A bundled resource of the plug-in, or null. */
    @Override
    public InputStream getResource(String filename) {
        Objects.requireNonNull(filename, "filename");
        try {
            URL url = resources.apply(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException failure) {
            return null;
        }
    }

    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public String toString() { return description == null ? getClass().getName() : description.getFullName(); }
}
