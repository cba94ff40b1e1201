// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An anvil's inputs or rename text changed; getResult() goes into its result slot. */
public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(InventoryView inventory, ItemStack result) {
        super(inventory, result);
    }
}
