// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import org.bukkit.entity.Entity;

/** A 16x16 column of a world. */
public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    /** The entities whose position lies in this chunk. */
    Entity[] getEntities();
}
