// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

/** A dropped item. */
public interface Item extends Entity {
}
