// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

/** A barrel block state. */
public interface Barrel extends Container {
}
