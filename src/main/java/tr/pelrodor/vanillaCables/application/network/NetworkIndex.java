/*
 * Groups cable positions into connected networks and resolves bus endpoints onto them. addCable
 * merges a new cable with all adjacent networks, removeCable splits what remains by flood fill,
 * and each network is named by its smallest position under NetworkId.POSITION_ORDER, so its id
 * follows from its membership. A bus's network is not stored but read on demand from the cable at
 * its outward position. revision counts changes so callers can spot stale views; lastUpdateTouched
 * counts positions assigned by the latest cable call.
 */
package tr.pelrodor.vanillaCables.application.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.Direction;
import tr.pelrodor.vanillaCables.domain.NetworkId;

public final class NetworkIndex {

    /**
     * networkByCable and cablesByNetwork mirror each other: every cable sits in exactly one set,
     * keyed by the id stored for it.
     */
    private final Map<BlockPosition, NetworkId> networkByCable = new HashMap<>();
    private final Map<NetworkId, Set<BlockPosition>> cablesByNetwork = new HashMap<>();
    private final Map<ComponentId, BusEndpoint> endpoints = new LinkedHashMap<>();
    private int lastUpdateTouched;
    private long revision;

    public void addCable(BlockPosition position) {
        Objects.requireNonNull(position, "position");
        // Reset even for a duplicate add, which then reports zero.
        lastUpdateTouched = 0;
        if (networkByCable.containsKey(position)) {
            return;
        }

        Set<NetworkId> neighborNetworks = new HashSet<>();
        for (Direction direction : Direction.values()) {
            direction.offset(position).map(networkByCable::get).ifPresent(neighborNetworks::add);
        }

        BlockPosition anchor = position;
        for (NetworkId neighbor : neighborNetworks) {
            // Neighbor anchors are their networks' minima, so the smallest of them and the new
            // position is the minimum of the merged network.
            if (NetworkId.POSITION_ORDER.compare(neighbor.anchor(), anchor) < 0) {
                anchor = neighbor.anchor();
            }
        }
        NetworkId merged = new NetworkId(anchor);

        // When the anchor is an existing neighbor's, that neighbor's set is reused and only the
        // other networks move. Example: neighbors anchored at A and B, A ordered first and the new
        // cable after A, leave A's members in place, relabel B's, and set lastUpdateTouched to B's
        // size plus one.
        Set<BlockPosition> members = cablesByNetwork.computeIfAbsent(merged, ignored -> new HashSet<>());
        for (NetworkId neighbor : neighborNetworks) {
            if (neighbor.equals(merged)) {
                continue;
            }
            Set<BlockPosition> absorbed = cablesByNetwork.remove(neighbor);
            for (BlockPosition member : absorbed) {
                networkByCable.put(member, merged);
                members.add(member);
                lastUpdateTouched++;
            }
        }

        networkByCable.put(position, merged);
        members.add(position);
        lastUpdateTouched++;
        revision++;
    }

    public void removeCable(BlockPosition position) {
        Objects.requireNonNull(position, "position");
        lastUpdateTouched = 0;
        NetworkId network = networkByCable.remove(position);
        if (network == null) {
            return;
        }
        lastUpdateTouched++;

        Set<BlockPosition> members = cablesByNetwork.remove(network);
        members.remove(position);
        Set<BlockPosition> unassigned = new HashSet<>(members);

        for (Direction direction : Direction.values()) {
            // Seeds already claimed by an earlier partition are skipped because collectPartition
            // removes what it visits from unassigned. The old network was connected, so every
            // remaining member is reached from some neighbor; removing the middle of a five-cable
            // line gives two networks of two and touches five positions.
            Optional<BlockPosition> seed = direction.offset(position).filter(unassigned::contains);
            if (seed.isEmpty()) {
                continue;
            }

            Set<BlockPosition> partition = collectPartition(seed.get(), unassigned);
            BlockPosition anchor = partition.stream().min(NetworkId.POSITION_ORDER).orElseThrow();
            NetworkId partitionId = new NetworkId(anchor);
            cablesByNetwork.put(partitionId, partition);
            partition.forEach(member -> networkByCable.put(member, partitionId));
            lastUpdateTouched += partition.size();
        }
        revision++;
    }

    public void addBus(BusEndpoint endpoint) {
        Objects.requireNonNull(endpoint, "endpoint");
        BusEndpoint previous = endpoints.put(endpoint.id(), endpoint);
        // A null previous also counts as a change; re-adding an equal endpoint leaves revision
        // unchanged.
        if (!endpoint.equals(previous)) {
            revision++;
        }
    }

    public void removeBus(ComponentId id) {
        if (endpoints.remove(Objects.requireNonNull(id, "id")) != null) {
            revision++;
        }
    }

    public boolean containsCable(BlockPosition position) {
        return networkByCable.containsKey(Objects.requireNonNull(position, "position"));
    }

    public Optional<NetworkId> networkOf(BlockPosition cablePosition) {
        return Optional.ofNullable(networkByCable.get(Objects.requireNonNull(cablePosition, "cablePosition")));
    }

    public Optional<NetworkId> networkOfBus(ComponentId busId) {
        BusEndpoint endpoint = endpoints.get(Objects.requireNonNull(busId, "busId"));
        // Empty when the bus is unknown, has no outward position, or no cable sits there.
        return endpoint == null
                ? Optional.empty()
                : endpoint.outwardPosition().map(networkByCable::get);
    }

    public List<BusEndpoint> busesInNetwork(NetworkId network) {
        Objects.requireNonNull(network, "network");
        List<BusEndpoint> members = new ArrayList<>();
        for (BusEndpoint endpoint : endpoints.values()) {
            if (endpoint.outwardPosition()
                    .map(networkByCable::get)
                    .filter(network::equals)
                    .isPresent()) {
                members.add(endpoint);
            }
        }
        // Sorting by id value makes the order independent of registration order.
        members.sort(Comparator.comparing(endpoint -> endpoint.id().value()));
        return members;
    }

    public Set<BlockPosition> cablesInNetwork(NetworkId network) {
        return Set.copyOf(cablesByNetwork.getOrDefault(Objects.requireNonNull(network, "network"), Set.of()));
    }

    public int lastUpdateTouched() {
        return lastUpdateTouched;
    }

    public long revision() {
        return revision;
    }

    public void clear() {
        // revision moves only if something was tracked; cablesByNetwork is empty whenever
        // networkByCable is.
        boolean changed = !networkByCable.isEmpty() || !endpoints.isEmpty();
        networkByCable.clear();
        cablesByNetwork.clear();
        endpoints.clear();
        lastUpdateTouched = 0;
        if (changed) {
            revision++;
        }
    }

    /**
     * Iterative depth-first fill over adjacent positions; unassigned.remove both tests and marks a
     * visit, so each position enters the frontier once and the caller's set shrinks accordingly.
     */
    private static Set<BlockPosition> collectPartition(BlockPosition seed, Set<BlockPosition> unassigned) {
        Set<BlockPosition> partition = new HashSet<>();
        Deque<BlockPosition> frontier = new ArrayDeque<>();
        unassigned.remove(seed);
        partition.add(seed);
        frontier.push(seed);

        while (!frontier.isEmpty()) {
            BlockPosition current = frontier.pop();
            for (Direction direction : Direction.values()) {
                direction.offset(current)
                        .filter(unassigned::remove)
                        .ifPresent(next -> {
                            partition.add(next);
                            frontier.push(next);
                        });
            }
        }
        return partition;
    }
}
