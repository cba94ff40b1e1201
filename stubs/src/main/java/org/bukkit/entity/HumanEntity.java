// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permissible;

/** A player-shaped entity with an inventory and an open inventory view. */
public interface HumanEntity extends LivingEntity, InventoryHolder, Permissible {
    @Override
    PlayerInventory getInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    /** Opens the inventory, closing the current view first. */
    InventoryView openInventory(Inventory inventory);

    /** The open view, or the player's own crafting view when nothing is open. */
    InventoryView getOpenInventory();

    void closeInventory();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
