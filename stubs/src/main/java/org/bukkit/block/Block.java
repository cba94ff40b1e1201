// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A live view of one block position in a world. */
public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    BlockData getBlockData();

    BlockState getState(boolean useSnapshot);

    Block getRelative(BlockFace face);

    Block getRelative(int dx, int dy, int dz);

    /** True for air. */
    boolean isEmpty();

    /** True for liquids; of the stand-in's materials only lava is one. */
    boolean isLiquid();
}
