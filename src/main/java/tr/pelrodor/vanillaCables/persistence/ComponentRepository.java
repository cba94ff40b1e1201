package tr.pelrodor.vanillaCables.persistence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.CableComponent;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.Direction;

/**
 * In-memory cables and buses, indexed for the queries the services make, and written to the
 * store in whole. Used from the main thread only; the store receives an immutable snapshot.
 */
public final class ComponentRepository {
    private final FileComponentStore store;
    // Insertion-ordered, so the file keeps a stable order between writes.
    private final Map<ComponentId, CableComponent> cablesById = new LinkedHashMap<>();
    private final Map<BlockPosition, CableComponent> cablesByPosition = new HashMap<>();
    private final Map<ChunkPosition, Map<ComponentId, CableComponent>> cablesByChunk = new HashMap<>();
    private final Map<ComponentId, BusComponent> busesById = new LinkedHashMap<>();
    private final Map<Attachment, BusComponent> busesByAttachment = new HashMap<>();
    // A bus belongs to the chunk of its inventory block.
    private final Map<ChunkPosition, Map<ComponentId, BusComponent>> busesByChunk = new HashMap<>();
    private long revision;
    // The revision last written to the store; any other value means unsaved changes.
    private long writtenRevision;

    /**
     * Counts of what loaded, and one description per record that was left out.
     */
    public record LoadResult(int cableCount, int busCount, List<String> invalidRecords) {
        public LoadResult {
            invalidRecords = List.copyOf(Objects.requireNonNull(invalidRecords, "invalidRecords"));
        }
    }

    /**
     * Immutable copy of every component at one moment.
     */
    public record Snapshot(List<CableComponent> cables, List<BusComponent> buses) {
        public Snapshot {
            cables = List.copyOf(Objects.requireNonNull(cables, "cables"));
            buses = List.copyOf(Objects.requireNonNull(buses, "buses"));
        }
    }

    private record Attachment(BlockPosition inventory, AttachmentFace face) { }

    public ComponentRepository(FileComponentStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    /**
     * Replaces the held state with the store's. A line that does not parse, or whose id or place
     * is already taken by an earlier line, is left out and reported; the rest load. Unsupported
     * schema versions propagate, because overwriting such a file would lose it.
     */
    public LoadResult load() throws IOException {
        List<String> lines = store.read();
        cablesById.clear();
        cablesByPosition.clear();
        cablesByChunk.clear();
        busesById.clear();
        busesByAttachment.clear();
        busesByChunk.clear();
        List<String> invalid = new ArrayList<>();
        for (int index = 0; index < lines.size(); index++) {
            String line = lines.get(index);
            try {
                store.decode(line, this::loadCable, this::loadBus);
            } catch (StorageFormatException exception) {
                // The header is line 1, so the first record is line 2.
                invalid.add("line " + (index + 2) + ": " + exception.getMessage() + ": " + line);
            }
        }
        revision++;
        // What was just read is what the file holds, so nothing is pending.
        writtenRevision = revision;
        return new LoadResult(cablesById.size(), busesById.size(), invalid);
    }

    /**
     * Writes every component when anything changed since the last write. A failed write leaves
     * the changes pending, so the next call tries again.
     */
    public void flushIfDirty() throws IOException {
        if (revision == writtenRevision) {
            return;
        }
        long flushing = revision;
        Snapshot current = snapshot();
        store.write(current.cables(), current.buses());
        writtenRevision = flushing;
    }

    public Optional<CableComponent> cableAt(BlockPosition position) {
        return Optional.ofNullable(cablesByPosition.get(Objects.requireNonNull(position, "position")));
    }

    public Optional<BusComponent> busAt(BlockPosition inventory, AttachmentFace face) {
        return Optional.ofNullable(busesByAttachment.get(new Attachment(
                Objects.requireNonNull(inventory, "inventory"), Objects.requireNonNull(face, "face"))));
    }

    public Optional<CableComponent> cable(ComponentId id) {
        return Optional.ofNullable(cablesById.get(Objects.requireNonNull(id, "id")));
    }

    public Optional<BusComponent> bus(ComponentId id) {
        return Optional.ofNullable(busesById.get(Objects.requireNonNull(id, "id")));
    }

    /**
     * A copy, so callers may change the repository while iterating it.
     */
    public List<BusComponent> buses() {
        return List.copyOf(busesById.values());
    }

    /**
     * Buses whose outward block is the given position: for each neighbour of the cable, the bus
     * on that neighbour's face pointing back at the cable.
     */
    public List<BusComponent> busesConnectedToCable(BlockPosition position) {
        Objects.requireNonNull(position, "position");
        List<BusComponent> connected = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            direction.offset(position)
                    .flatMap(inventory -> busAt(inventory, AttachmentFace.of(direction.opposite())))
                    .ifPresent(connected::add);
        }
        return List.copyOf(connected);
    }

    public List<CableComponent> cablesIn(ChunkPosition chunk) {
        return List.copyOf(cablesByChunk.getOrDefault(Objects.requireNonNull(chunk, "chunk"), Map.of()).values());
    }

    /**
     * Buses whose inventory block lies in the chunk.
     */
    public List<BusComponent> busesIn(ChunkPosition chunk) {
        return List.copyOf(busesByChunk.getOrDefault(Objects.requireNonNull(chunk, "chunk"), Map.of()).values());
    }

    /**
     * Cable ids first, then bus ids; a bus counts by its inventory block's world.
     */
    public List<ComponentId> componentIdsInWorld(UUID worldId) {
        Objects.requireNonNull(worldId, "worldId");
        List<ComponentId> ids = new ArrayList<>();
        cablesById.values().stream()
                .filter(cable -> cable.position().worldId().equals(worldId))
                .forEach(cable -> ids.add(cable.id()));
        busesById.values().stream()
                .filter(bus -> bus.inventoryPosition().worldId().equals(worldId))
                .forEach(bus -> ids.add(bus.id()));
        return List.copyOf(ids);
    }

    /**
     * Adds a cable, or moves the cable with the same id.
     *
     * @throws IllegalStateException when a bus has the id or another cable holds the position
     */
    public void putCable(CableComponent cable) {
        Objects.requireNonNull(cable, "cable");
        if (busesById.containsKey(cable.id())) {
            throw new IllegalStateException("Component id " + cable.id().value() + " belongs to a bus");
        }
        CableComponent occupant = cablesByPosition.get(cable.position());
        if (occupant != null && !occupant.id().equals(cable.id())) {
            throw new IllegalStateException("Position " + cable.position() + " already holds a cable");
        }
        if (cable.equals(cablesById.get(cable.id()))) {
            return;
        }
        removeCable(cable.id());
        indexCable(cable);
        revision++;
    }

    /**
     * Adds a bus, or replaces the bus with the same id; a configured bus is saved this way.
     *
     * @throws IllegalStateException when a cable has the id or another bus holds the face
     */
    public void putBus(BusComponent bus) {
        Objects.requireNonNull(bus, "bus");
        if (cablesById.containsKey(bus.id())) {
            throw new IllegalStateException("Component id " + bus.id().value() + " belongs to a cable");
        }
        BusComponent occupant = busesByAttachment.get(attachment(bus));
        if (occupant != null && !occupant.id().equals(bus.id())) {
            throw new IllegalStateException("Face " + bus.face() + " of " + bus.inventoryPosition()
                    + " already holds a bus");
        }
        if (bus.equals(busesById.get(bus.id()))) {
            return;
        }
        removeBus(bus.id());
        indexBus(bus);
        revision++;
    }

    /**
     * Removes the cable or bus with the id; false when neither exists.
     */
    public boolean remove(ComponentId id) {
        Objects.requireNonNull(id, "id");
        if (!removeCable(id) && !removeBus(id)) {
            return false;
        }
        revision++;
        return true;
    }

    public Snapshot snapshot() {
        return new Snapshot(new ArrayList<>(cablesById.values()), new ArrayList<>(busesById.values()));
    }

    /**
     * Rises with every change that alters the held components.
     */
    public long revision() {
        return revision;
    }

    private void loadCable(CableComponent cable) {
        requireUnusedId(cable.id());
        if (cablesByPosition.containsKey(cable.position())) {
            throw new StorageFormatException("Position already holds cable "
                    + cablesByPosition.get(cable.position()).id().value());
        }
        indexCable(cable);
    }

    private void loadBus(BusComponent bus) {
        requireUnusedId(bus.id());
        BusComponent occupant = busesByAttachment.get(attachment(bus));
        if (occupant != null) {
            throw new StorageFormatException("Face already holds bus " + occupant.id().value());
        }
        indexBus(bus);
    }

    private void requireUnusedId(ComponentId id) {
        if (cablesById.containsKey(id) || busesById.containsKey(id)) {
            throw new StorageFormatException("Component id " + id.value() + " is stored twice");
        }
    }

    private void indexCable(CableComponent cable) {
        cablesById.put(cable.id(), cable);
        cablesByPosition.put(cable.position(), cable);
        cablesByChunk.computeIfAbsent(ChunkPosition.of(cable.position()), ignored -> new LinkedHashMap<>())
                .put(cable.id(), cable);
    }

    private void indexBus(BusComponent bus) {
        busesById.put(bus.id(), bus);
        busesByAttachment.put(attachment(bus), bus);
        busesByChunk.computeIfAbsent(ChunkPosition.of(bus.inventoryPosition()), ignored -> new LinkedHashMap<>())
                .put(bus.id(), bus);
    }

    private boolean removeCable(ComponentId id) {
        CableComponent cable = cablesById.remove(id);
        if (cable == null) {
            return false;
        }
        cablesByPosition.remove(cable.position());
        unindex(cablesByChunk, ChunkPosition.of(cable.position()), id);
        return true;
    }

    private boolean removeBus(ComponentId id) {
        BusComponent bus = busesById.remove(id);
        if (bus == null) {
            return false;
        }
        busesByAttachment.remove(attachment(bus));
        unindex(busesByChunk, ChunkPosition.of(bus.inventoryPosition()), id);
        return true;
    }

    private static <T> void unindex(Map<ChunkPosition, Map<ComponentId, T>> byChunk, ChunkPosition chunk,
            ComponentId id) {
        Map<ComponentId, T> members = byChunk.get(chunk);
        members.remove(id);
        // Empty chunks are dropped, so the index only holds chunks with components.
        if (members.isEmpty()) {
            byChunk.remove(chunk);
        }
    }

    private static Attachment attachment(BusComponent bus) {
        return new Attachment(bus.inventoryPosition(), bus.face());
    }
}
