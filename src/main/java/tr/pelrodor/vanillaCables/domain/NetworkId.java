/*
 * Identifies a network by one anchor position.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Comparator;
import java.util.Objects;

public record NetworkId(BlockPosition anchor) {
    /**
     * Orders positions by world UUID, then x, y and z, which gives a fixed total order over
     * positions.
     */
    public static final Comparator<BlockPosition> POSITION_ORDER = Comparator.comparing(BlockPosition::worldId)
            .thenComparingInt(BlockPosition::x)
            .thenComparingInt(BlockPosition::y)
            .thenComparingInt(BlockPosition::z);

    public NetworkId {
        Objects.requireNonNull(anchor, "anchor");
    }
}
