// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item. */
public interface Item extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
