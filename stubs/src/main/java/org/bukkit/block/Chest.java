// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A chest block state. */
public interface Chest extends Container {
    /** The inventory of this half alone. */
    Inventory getBlockInventory();
}
