// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import org.bukkit.World;

/** A world was loaded. */
public class WorldLoadEvent extends WorldEvent {
    public WorldLoadEvent(World world) { super(world); }
}
