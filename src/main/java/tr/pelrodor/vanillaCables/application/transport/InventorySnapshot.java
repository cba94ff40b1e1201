/*
 * Immutable view of one container for planning, whose constructor copies the slot list and
 * requires a size of at least one, with every listed slot index below size and listed once. These
 * checks let the planner derive the number of empty slots as size minus listed slots.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.BlockPosition;

/** Coherent observation of one inventory used by planning. */
public record InventorySnapshot(
        BlockPosition container,
        ContainerKind kind,
        int size,
        List<SlotSnapshot> slots) {

    public InventorySnapshot {
        Objects.requireNonNull(container, "container");
        Objects.requireNonNull(kind, "kind");
        if (size < 1) {
            throw new IllegalArgumentException("An inventory must have at least one slot");
        }
        slots = List.copyOf(Objects.requireNonNull(slots, "slots"));
        Set<Integer> seen = new HashSet<>();
        for (SlotSnapshot slot : slots) {
            // Only the upper bound is checked here, because SlotSnapshot already rejects negative
            // indexes.
            if (slot.slot() >= size) {
                throw new IllegalArgumentException("Slot " + slot.slot() + " is outside an inventory of size " + size);
            }
            if (!seen.add(slot.slot())) {
                throw new IllegalArgumentException("Duplicate snapshot for slot " + slot.slot());
            }
        }
    }
}
