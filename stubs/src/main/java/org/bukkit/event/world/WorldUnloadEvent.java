// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;

/** A world is about to be unloaded. */
public class WorldUnloadEvent extends WorldEvent implements Cancellable {
    private boolean cancelled;

    public WorldUnloadEvent(World world) { super(world); }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
