// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import java.util.Objects;

import org.bukkit.World;
import org.bukkit.event.Event;

/** An event about a world. */
public abstract class WorldEvent extends Event {
    private final World world;

    protected WorldEvent(World world) {
        this.world = Objects.requireNonNull(world, "world");
    }

    public World getWorld() { return world; }
}
