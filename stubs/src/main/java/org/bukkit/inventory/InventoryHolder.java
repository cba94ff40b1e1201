// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

/** Something that owns an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
