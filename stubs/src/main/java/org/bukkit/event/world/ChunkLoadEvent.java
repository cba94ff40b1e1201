// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;

/** A chunk was loaded (its entities follow with EntitiesLoadEvent). */
public class ChunkLoadEvent extends ChunkEvent {
    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        super(chunk);
    }
}
