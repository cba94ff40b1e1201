package tr.pelrodor.vanillaCables.application.cable;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import tr.pelrodor.vanillaCables.domain.BlockPosition;

/** Pure policy deciding whether a connected cable network becomes visible. */
public final class CableRevealPolicy {
    private CableRevealPolicy() {
    }

    /** Returns whether any connected position currently contains a physical block. */
    public static boolean shouldReveal(
        final Set<BlockPosition> network,
        final Predicate<BlockPosition> containsPhysicalBlock
    ) {
        Objects.requireNonNull(network, "network");
        Objects.requireNonNull(containsPhysicalBlock, "containsPhysicalBlock");
        // An empty network is never revealed. The check stops at the first physical block it
        // finds.
        return network.stream().anyMatch(containsPhysicalBlock);
    }
}
