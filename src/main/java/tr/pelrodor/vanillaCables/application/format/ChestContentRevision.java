/*
 * Captures which slots of a 27- or 54-slot chest hold which exact item and amount, built from a
 * ChestFormatSnapshot through fromSnapshot. The constructor copies the map into an unmodifiable
 * one and checks that each slot lies inside the chest, so a 27-slot revision rejects slot 27.
 */
package tr.pelrodor.vanillaCables.application.format;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** Slot-by-slot record of a chest's occupied slots, taken from a format snapshot. */
public record ChestContentRevision(int size, Map<Integer, Entry> occupiedSlots) {
    public ChestContentRevision {
        if (size != 27 && size != 54) {
            throw new IllegalArgumentException("Invalid chest size");
        }
        occupiedSlots = Map.copyOf(Objects.requireNonNull(occupiedSlots, "occupiedSlots"));
        // Validation runs on the copy, so later changes to the caller's map cannot get past it.
        occupiedSlots.forEach((slot, entry) -> {
            if (slot == null || slot < 0 || slot >= size) {
                throw new IllegalArgumentException("Invalid chest slot");
            }
            Objects.requireNonNull(entry, "entry");
        });
    }

    public static ChestContentRevision fromSnapshot(ChestFormatSnapshot snapshot) {
        Map<Integer, Entry> slots = new LinkedHashMap<>();
        // The snapshot already guarantees unique slots and amounts of at least one, so no put
        // overwrites an earlier entry and every Entry passes its own check.
        snapshot.stacks().forEach(stack -> slots.put(
            stack.slot(),
            new Entry(stack.exactIdentity(), stack.amount())
        ));
        return new ChestContentRevision(snapshot.size(), slots);
    }

    public record Entry(SerializedItem exactIdentity, int amount) {
        public Entry {
            Objects.requireNonNull(exactIdentity, "exactIdentity");
            if (amount < 1) {
                throw new IllegalArgumentException("amount must be positive");
            }
        }
    }
}
