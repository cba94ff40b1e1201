// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** The type, data and (for containers) contents of a block. */
public interface BlockState {
    Material getType();

    BlockData getBlockData();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();
}
