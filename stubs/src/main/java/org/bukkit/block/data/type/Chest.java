// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

/** Chest block data: facing plus which half of a double chest it is. */
public interface Chest extends Directional {
    enum Type { SINGLE, LEFT, RIGHT }

    Type getType();

    void setType(Type type);
}
