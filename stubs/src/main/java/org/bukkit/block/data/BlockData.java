// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The material and properties of a block. */
public interface BlockData extends Cloneable {
    Material getMaterial();

    /** minecraft:name[property=value,...] */
    String getAsString();

    BlockData clone();
}
