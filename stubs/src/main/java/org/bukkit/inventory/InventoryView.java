// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * An open window: the top inventory, then the player's inventory, addressed by raw slots.
 */
public interface InventoryView {
    /** The raw slot of clicks outside the window. */
    int OUTSIDE = -999;

    Inventory getTopInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    void setItem(int slot, ItemStack item);

    ItemStack getItem(int slot);

    void setCursor(ItemStack item);

    /** Never null: an empty cursor gives an air stack. */
    ItemStack getCursor();

    /** The inventory a raw slot belongs to, or null for slots outside the window. */
    Inventory getInventory(int rawSlot);

    /** The raw slot as a slot index of its inventory. */
    int convertSlot(int rawSlot);

    InventoryType.SlotType getSlotType(int slot);

    int countSlots();

    Component title();
}
