// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import java.util.Objects;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An event about an open inventory view. */
public abstract class InventoryEvent extends Event {
    protected final InventoryView transaction;

    protected InventoryEvent(InventoryView transaction) {
        this.transaction = Objects.requireNonNull(transaction, "transaction");
    }

    /** The top inventory of the view. */
    public Inventory getInventory() { return transaction.getTopInventory(); }

    public InventoryView getView() { return transaction; }
}
