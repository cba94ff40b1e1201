// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;

/** A chunk is about to be unloaded; it is still loaded while the event runs. */
public class ChunkUnloadEvent extends ChunkEvent {
    public ChunkUnloadEvent(Chunk chunk) { super(chunk); }
}
