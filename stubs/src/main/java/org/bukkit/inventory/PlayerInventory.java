// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate, 39 helmet,
 * 40 off hand.
 */
public interface PlayerInventory extends Inventory {
    /** Never null: an empty slot gives an air stack. */
    ItemStack getItem(EquipmentSlot slot);

    void setItem(EquipmentSlot slot, ItemStack item);

    /** Never null: an empty hand gives an air stack. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    /** The selected hotbar slot, 0-8. */
    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
