// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** Block data with a facing. */
public interface Directional extends BlockData {
    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
