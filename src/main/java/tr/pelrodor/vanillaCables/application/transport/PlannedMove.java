/*
 * Immutable description of one planned transfer: the network and the pair of Buses it belongs to,
 * the source container and slot, the destination container, the item identity and the item count.
 * The constructor requires a non-negative source slot, an amount of at least one and different
 * source and destination containers. TransportPlanner keeps these rules before it builds a move,
 * and TransferExecutor later re-checks the move against the live slot.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.NetworkId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** One item movement selected during the pure planning phase. */
public record PlannedMove(
        NetworkId network,
        ComponentId inputBus,
        ComponentId outputBus,
        BlockPosition sourceContainer,
        int sourceSlot,
        BlockPosition destinationContainer,
        SerializedItem identity,
        int amount) {

    public PlannedMove {
        Objects.requireNonNull(network, "network");
        Objects.requireNonNull(inputBus, "inputBus");
        Objects.requireNonNull(outputBus, "outputBus");
        Objects.requireNonNull(sourceContainer, "sourceContainer");
        Objects.requireNonNull(destinationContainer, "destinationContainer");
        Objects.requireNonNull(identity, "identity");
        if (sourceSlot < 0) {
            throw new IllegalArgumentException("Source slot must not be negative");
        }
        if (amount < 1) {
            throw new IllegalArgumentException("A planned move must transfer at least one item");
        }
        // The planner skips outputs on the input's own container, so this check does not fire for
        // moves it builds.
        if (sourceContainer.equals(destinationContainer)) {
            throw new IllegalArgumentException("A move never targets its own source container");
        }
    }
}
