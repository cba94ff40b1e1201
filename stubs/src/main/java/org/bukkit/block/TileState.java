// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

/** The state of a block that has block-entity data. */
public interface TileState extends BlockState {
}
