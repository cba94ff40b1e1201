// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;

/** An event about a chunk. */
public abstract class ChunkEvent extends WorldEvent {
    protected final Chunk chunk;

    protected ChunkEvent(Chunk chunk) {
        super(chunk.getWorld());
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
}
