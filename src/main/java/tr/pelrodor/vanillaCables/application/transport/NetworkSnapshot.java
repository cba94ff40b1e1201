/*
 * Immutable grouping of one network's endpoints and its inventories keyed by block position, with
 * both collections copied so later changes to the caller's list or map do not reach the planner.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.NetworkId;

/** Coherent observation of one network's endpoints and inventories. */
public record NetworkSnapshot(
        NetworkId network,
        List<EndpointSnapshot> endpoints,
        Map<BlockPosition, InventorySnapshot> inventories) {

    public NetworkSnapshot {
        Objects.requireNonNull(network, "network");
        endpoints = List.copyOf(Objects.requireNonNull(endpoints, "endpoints"));
        // Map.copyOf also rejects null keys and values.
        inventories = Map.copyOf(Objects.requireNonNull(inventories, "inventories"));
    }
}
