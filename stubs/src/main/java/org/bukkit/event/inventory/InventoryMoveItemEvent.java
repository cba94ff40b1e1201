// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A block (such as a hopper) moves an item from one inventory to another. */
public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory sourceInventory;
    private final Inventory destinationInventory;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack, Inventory destinationInventory,
            boolean didSourceInitiate) {
        this.sourceInventory = Objects.requireNonNull(sourceInventory, "sourceInventory");
        this.destinationInventory = Objects.requireNonNull(destinationInventory, "destinationInventory");
    }

    public Inventory getSource() { return sourceInventory; }
    public Inventory getDestination() { return destinationInventory; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
