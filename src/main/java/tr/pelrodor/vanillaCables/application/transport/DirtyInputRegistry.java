/*
 * Tracks which Buses have pending input notifications, stamping each mark with a fresh number from
 * one shared, ever-increasing counter. A caller takes a snapshot before working and later passes
 * it to complete, which removes an entry only if its generation still equals the snapshotted one
 * and the caller did not ask to retain it.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.ComponentId;

/**
 * Generation tokens prevent a late completion from clearing a newer notification
 * for the same Bus.
 */
public final class DirtyInputRegistry {
    private final Map<ComponentId, Long> generations = new LinkedHashMap<>();
    private long nextGeneration;

    public void mark(ComponentId busId) {
        generations.put(Objects.requireNonNull(busId, "busId"), ++nextGeneration);
    }

    public void markAll(Collection<ComponentId> busIds) {
        Objects.requireNonNull(busIds, "busIds").forEach(this::mark);
    }

    public Map<ComponentId, Long> snapshot() {
        return Map.copyOf(generations);
    }

    public void complete(Map<ComponentId, Long> attempted, Set<ComponentId> retain) {
        Objects.requireNonNull(attempted, "attempted");
        Objects.requireNonNull(retain, "retain");
        attempted.forEach((busId, observedGeneration) -> {
            // Example: the snapshot saw bus A at generation 3, a new mark then set A to 5, so
            // complete with 3 leaves A pending for the next pass.
            if (!retain.contains(busId) && Objects.equals(generations.get(busId), observedGeneration)) {
                generations.remove(busId);
            }
        });
    }

    public void clear() {
        generations.clear();
    }
}
