// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.block;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** An event about a block. */
public abstract class BlockEvent extends Event {
    protected final Block block;

    protected BlockEvent(Block block) {
        this.block = Objects.requireNonNull(block, "block");
    }

    public final Block getBlock() { return block; }
}
