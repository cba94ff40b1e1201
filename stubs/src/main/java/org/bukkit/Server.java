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
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: worlds, players, plug-ins, scheduler, recipes. */
public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();

    World getWorld(UUID uid);

    Collection<? extends Player> getOnlinePlayers();

    ConsoleCommandSender getConsoleSender();

    PluginCommand getPluginCommand(String name);

    /** Runs a command line (without the leading slash); false when no such command exists. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    boolean isPrimaryThread();

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    Inventory createInventory(InventoryHolder owner, InventoryType type, Component title);

    /** False when a recipe with the same key is already registered. */
    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);

    Iterator<Recipe> recipeIterator();
}
