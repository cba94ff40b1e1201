// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** A player acts in an open view; cancelling means the result is DENY. */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private Result result = Result.DEFAULT;

    protected InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }

    @Override public boolean isCancelled() { return result == Result.DENY; }

    @Override public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.ALLOW; }
}
