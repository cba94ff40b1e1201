// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;

/** The saved entities of a chunk have been loaded. */
public class EntitiesLoadEvent extends ChunkEvent {
    public EntitiesLoadEvent(Chunk chunk, List<Entity> entities) {
        super(chunk);
    }
}
