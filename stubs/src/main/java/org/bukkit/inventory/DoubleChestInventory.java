// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

/** The 54 slots of a double chest: the left half first, then the right half. */
public interface DoubleChestInventory extends Inventory {
    Inventory getLeftSide();

    Inventory getRightSide();

    @Override
    DoubleChest getHolder();
}
