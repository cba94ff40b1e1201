// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.Inventory;

/** A brewing stand finished brewing. */
public class BrewEvent extends BlockEvent implements Cancellable {
    private final Inventory contents;
    private boolean cancelled;

    public BrewEvent(Block brewer, Inventory contents, int fuelLevel) {
        super(brewer);
        this.contents = contents;
    }

    public Inventory getContents() { return contents; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
