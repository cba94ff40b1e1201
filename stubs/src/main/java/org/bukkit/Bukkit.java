// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    private static volatile Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    /** Installs the running server; null clears it once the server stopped. */
    public static void setServer(Server newServer) {
        if (newServer != null && server != null) {
            throw new UnsupportedOperationException("Cannot redefine singleton Server");
        }
        server = newServer;
    }

    private static Server server() {
        Server current = server;
        if (current == null) throw new IllegalStateException("No server is running");
        return current;
    }

    /** True only on the thread that runs the server's ticks. */
    public static boolean isPrimaryThread() { return server().isPrimaryThread(); }

    public static String getName() { return server().getName(); }
    public static String getVersion() { return server().getVersion(); }
    public static String getBukkitVersion() { return server().getBukkitVersion(); }
    public static Logger getLogger() { return server().getLogger(); }
    public static PluginManager getPluginManager() { return server().getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server().getScheduler(); }
    public static List<World> getWorlds() { return server().getWorlds(); }
    public static World getWorld(UUID uid) { return server().getWorld(uid); }
    public static World getWorld(String name) { return server().getWorld(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server().getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server().getPlayer(id); }
    public static Player getPlayerExact(String name) { return server().getPlayerExact(name); }
    public static ConsoleCommandSender getConsoleSender() { return server().getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server().dispatchCommand(sender, commandLine);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return server().createInventory(owner, size, title);
    }

    public static Inventory createInventory(InventoryHolder owner, InventoryType type, Component title) {
        return server().createInventory(owner, type, title);
    }

    public static Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return server().createInventory(owner, type);
    }

    public static boolean addRecipe(Recipe recipe) { return server().addRecipe(recipe); }
    public static boolean removeRecipe(NamespacedKey key) { return server().removeRecipe(key); }
    public static Recipe getRecipe(NamespacedKey key) { return server().getRecipe(key); }
    public static Iterator<Recipe> recipeIterator() { return server().recipeIterator(); }
}
