// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A block with an inventory. */
public interface Container extends TileState, InventoryHolder {
    /** The live inventory; for a double-chest half, the whole double chest. */
    @Override
    Inventory getInventory();

    /** The inventory of this block alone. */
    Inventory getSnapshotInventory();
}
