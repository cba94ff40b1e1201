// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import java.util.Objects;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A block inventory (such as a hopper) picks up a dropped item. */
public class InventoryPickupItemEvent extends Event implements Cancellable {
    private final Inventory inventory;
    private boolean cancelled;

    public InventoryPickupItemEvent(Inventory inventory, Item item) {
        this.inventory = Objects.requireNonNull(inventory, "inventory");
    }

    public Inventory getInventory() { return inventory; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
