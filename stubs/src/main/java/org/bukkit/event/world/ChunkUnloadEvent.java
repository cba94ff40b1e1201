// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;

/** A chunk is about to be unloaded; it is still loaded while the event runs. */
public class ChunkUnloadEvent extends ChunkEvent {
    private boolean saveChunk;

    public ChunkUnloadEvent(Chunk chunk) { this(chunk, true); }

    public ChunkUnloadEvent(Chunk chunk, boolean save) {
        super(chunk);
        this.saveChunk = save;
    }

    public boolean isSaveChunk() { return saveChunk; }
    public void setSaveChunk(boolean saveChunk) { this.saveChunk = saveChunk; }
}
