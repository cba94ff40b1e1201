/*
 * A block location in one world, checked on construction.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Objects;
import java.util.UUID;

public record BlockPosition(UUID worldId, int x, int y, int z) {
    public static final int HORIZONTAL_LIMIT = 30_000_000;
    public static final int MIN_Y = -2048;
    public static final int MAX_Y = 2047;

    public BlockPosition {
        Objects.requireNonNull(worldId, "worldId");
        // The accepted x and z range is -30,000,000 to 29,999,999, and y runs from -2048 to 2047
        // inclusive. Direction.offset repeats these bounds so it can return empty instead of
        // throwing.
        if (x < -HORIZONTAL_LIMIT || x >= HORIZONTAL_LIMIT || z < -HORIZONTAL_LIMIT || z >= HORIZONTAL_LIMIT) {
            throw new IllegalArgumentException("Block coordinates must be inside the world border");
        }
        if (y < MIN_Y || y > MAX_Y) {
            throw new IllegalArgumentException("Block Y coordinate is outside the Minecraft limit");
        }
    }
}
