// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
