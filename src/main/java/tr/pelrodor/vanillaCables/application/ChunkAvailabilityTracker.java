package tr.pelrodor.vanillaCables.application;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;

/**
 * Tracks only whether a world or chunk currently has a runtime handle. It
 * deliberately does not inspect block data and therefore never loads a chunk.
 */
public final class ChunkAvailabilityTracker {

    private final Set<UUID> loadedWorlds = new HashSet<>();
    private final Set<ChunkPosition> loadedChunks = new HashSet<>();

    public void worldLoaded(UUID worldId) {
        loadedWorlds.add(Objects.requireNonNull(worldId, "worldId"));
    }

    public void worldUnloaded(UUID worldId) {
        Objects.requireNonNull(worldId, "worldId");
        loadedWorlds.remove(worldId);
        // Drops every chunk of the world as well, so isLoaded is false for all of them afterwards.
        loadedChunks.removeIf(chunk -> chunk.worldId().equals(worldId));
    }

    public void chunkLoaded(ChunkPosition chunk) {
        Objects.requireNonNull(chunk, "chunk");
        // A chunk report also marks its world loaded, so the world counts as loaded even if its
        // chunk arrives before any world report.
        loadedWorlds.add(chunk.worldId());
        loadedChunks.add(chunk);
    }

    public void chunkUnloaded(ChunkPosition chunk) {
        // Leaves loadedWorlds untouched; a world stays loaded after its last chunk unloads, until
        // worldUnloaded.
        loadedChunks.remove(Objects.requireNonNull(chunk, "chunk"));
    }

    public boolean isWorldLoaded(UUID worldId) {
        return loadedWorlds.contains(Objects.requireNonNull(worldId, "worldId"));
    }

    /**
     * Returns true only for chunks that have been reported as loaded and not
     * unloaded since.
     */
    public boolean isLoaded(ChunkPosition chunk) {
        return loadedChunks.contains(Objects.requireNonNull(chunk, "chunk"));
    }

    public boolean isLoaded(BlockPosition position) {
        // Checks the chunk that contains the block.
        return isLoaded(ChunkPosition.of(Objects.requireNonNull(position, "position")));
    }

    public void clear() {
        loadedWorlds.clear();
        loadedChunks.clear();
    }
}
