// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

/** A display entity showing a block. */
public interface BlockDisplay extends Display {
    void setBlock(BlockData block);
}
