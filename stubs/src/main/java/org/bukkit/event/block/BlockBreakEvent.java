// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A player breaks a block; the block is still there while the event runs. */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private boolean dropItems = true;
    private boolean cancelled;

    public BlockBreakEvent(Block block, Player player) {
        super(block);
    }

    public boolean isDropItems() { return dropItems; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
