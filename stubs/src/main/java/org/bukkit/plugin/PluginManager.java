// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/** Registers listeners, calls events and knows the loaded plug-ins. */
public interface PluginManager {
    /** Registers every @EventHandler method declared on the listener's class (and its superclasses). */
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls the matching handlers, LOWEST to MONITOR. */
    void callEvent(Event event);

    void disablePlugin(Plugin plugin);

    Permission getPermission(String name);
}
