/*
 * Describes a container inventory as the set of blocks it occupies plus one canonical block,
 * chosen from that set, that identifies it.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.Collection;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.NetworkId;

/** A validated container inventory plus every block owned by that inventory. */
public record ContainerTarget(BlockPosition canonicalPosition, Set<BlockPosition> blocks) {
    /**
     * Copies the blocks into an immutable set and rejects a canonical position that is not in it.
     */
    public ContainerTarget {
        blocks = Set.copyOf(blocks);
        if (!blocks.contains(canonicalPosition)) {
            throw new IllegalArgumentException("Canonical position must be one of the container's blocks");
        }
    }

    public static ContainerTarget of(Collection<BlockPosition> blocks) {
        // Takes the smallest block by NetworkId.POSITION_ORDER, so the same blocks give the same
        // canonical position whatever their input order; an empty collection throws.
        BlockPosition canonical = blocks.stream().min(NetworkId.POSITION_ORDER)
                .orElseThrow(() -> new IllegalArgumentException("A container must occupy at least one block"));
        return new ContainerTarget(canonical, Set.copyOf(blocks));
    }
}
