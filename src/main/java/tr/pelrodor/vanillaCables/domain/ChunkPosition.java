package tr.pelrodor.vanillaCables.domain;

import java.util.Objects;
import java.util.UUID;

/**
 * A chunk of one world by its chunk coordinates, each block coordinate shifted right by 4.
 */
public record ChunkPosition(UUID worldId, int x, int z) {
    public ChunkPosition {
        Objects.requireNonNull(worldId, "worldId");
    }

    /**
     * The chunk that holds the block. The arithmetic shift rounds down, so block x -1 lies in
     * chunk -1 and block x 16 in chunk 1.
     */
    public static ChunkPosition of(BlockPosition position) {
        Objects.requireNonNull(position, "position");
        return new ChunkPosition(position.worldId(), position.x() >> 4, position.z() >> 4);
    }
}
