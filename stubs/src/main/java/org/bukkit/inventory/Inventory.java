// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Slots of item stacks. Empty slots read as null. */
public interface Inventory {
    int getSize();

    /** The stack in the slot (changes to it change the slot), or null when the slot is empty. */
    ItemStack getItem(int index);

    /** Stores a copy of the stack; null or an empty stack clears the slot. */
    void setItem(int index, ItemStack item);

    /**
     * Adds copies of the stacks: similar partial stacks are filled first, then empty slots, each
     * up to the item's maximum stack size. What did not fit is returned by argument index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Removes the amounts of similar stacks; what was not found is returned by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    ItemStack[] getContents();

    /** The slots that hold ordinary items (for a player, the 36 main and hotbar slots). */
    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    boolean contains(Material material);

    boolean containsAtLeast(ItemStack item, int amount);

    boolean isEmpty();

    void clear();

    InventoryType getType();

    InventoryHolder getHolder();

    /** The location of the block (or double chest) holding the inventory, or null. */
    Location getLocation();
}
