// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

/** A shulker box block state. */
public interface ShulkerBox extends Container {
}
