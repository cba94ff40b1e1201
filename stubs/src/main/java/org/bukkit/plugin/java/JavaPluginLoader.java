// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Creates, enables and disables JavaPlugins for the stand-in server. */
public final class JavaPluginLoader {
    private JavaPluginLoader() { }

    /** Constructs the main class and gives it its server, description, data folder, resources and logger. */
    public static JavaPlugin create(Class<? extends JavaPlugin> mainClass, Server server, PluginDescriptionFile description,
            File dataFolder, Function<String, URL> resources, Logger logger) throws ReflectiveOperationException {
        JavaPlugin plugin = mainClass.getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder, resources, logger);
        return plugin;
    }

    /** Calls onEnable; a failure is logged and the plug-in is disabled again. */
    public static void enable(JavaPlugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable failure) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), failure);
            disable(plugin);
        }
    }

    /** Calls onDisable; a failure is logged. */
    public static void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable failure) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), failure);
        }
    }
}
