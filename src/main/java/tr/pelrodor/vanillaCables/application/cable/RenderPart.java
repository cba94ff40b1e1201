package tr.pelrodor.vanillaCables.application.cable;

import java.util.Objects;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.Axis;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.Direction;

/** Part produced by the cable render planner. */
public sealed interface RenderPart permits RenderPart.StraightSegment, RenderPart.NodePart {

    /** Canonical position of this part. */
    BlockPosition owner();

    /**
     * A run-aligned straight section with one to three block-equivalents.
     *
     * @param start first block of the fixed run group
     * @param axis unique axis of the complete straight run
     * @param length number of adjacent blocks in this group
     */
    record StraightSegment(
        BlockPosition start,
        Axis axis,
        int length
    ) implements RenderPart {
        public StraightSegment {
            Objects.requireNonNull(start, "start");
            Objects.requireNonNull(axis, "axis");
            // Range 1 to MAX_STRAIGHT_GROUP, matching how plan slices runs.
            if (length < 1 || length > CableRenderPlanner.MAX_STRAIGHT_GROUP) {
                throw new IllegalArgumentException("Segment length must be between 1 and 3");
            }
        }

        @Override
        public BlockPosition owner() {
            // The first block of the group, which plan takes from the sorted run.
            return start;
        }
    }

    /**
     * A node part representing one block and its present arms.
     *
     * @param position cable block
     * @param arms unique present connection directions
     */
    record NodePart(BlockPosition position, Set<Direction> arms) implements RenderPart {
        public NodePart {
            Objects.requireNonNull(position, "position");
            // Copied into an immutable set. Equality is by content, so the planner's LinkedHashSet
            // treats equal nodes as one.
            arms = Set.copyOf(Objects.requireNonNull(arms, "arms"));
        }

        @Override
        public BlockPosition owner() {
            return position;
        }
    }
}
