/*
 * Holds the stacks of a 27- or 54-slot chest, each with its exact item, type, family names, amount
 * and maximum stack size, plus a map of family sizes. The constructor copies every collection into
 * an unmodifiable one. It rejects any slot that is repeated or lies beyond the chest, which lets
 * ChestContentRevision.fromSnapshot key entries by slot without collisions.
 */
package tr.pelrodor.vanillaCables.application.format;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** Immutable view of a chest's stacks before formatting. */
public record ChestFormatSnapshot(
    int size,
    List<Stack> stacks,
    Map<String, Integer> familyMembershipSizes
) {
    public ChestFormatSnapshot {
        if (size != 27 && size != 54) {
            throw new IllegalArgumentException("Only 27- and 54-slot chests can be formatted");
        }
        stacks = List.copyOf(Objects.requireNonNull(stacks, "stacks"));
        familyMembershipSizes = Map.copyOf(Objects.requireNonNull(familyMembershipSizes, "familyMembershipSizes"));
        // Each slot is marked the first time it is seen, and a second stack at the same slot
        // throws. Stack's own check already excludes negative slots.
        boolean[] usedSlots = new boolean[size];
        for (Stack stack : stacks) {
            if (stack.slot() >= size || usedSlots[stack.slot()]) {
                throw new IllegalArgumentException("Duplicate or invalid source slot");
            }
            usedSlots[stack.slot()] = true;
        }
    }

    public record Stack(
        int slot,
        SerializedItem exactIdentity,
        String itemType,
        Set<String> families,
        int amount,
        int maximumStackSize
    ) {
        public Stack {
            if (slot < 0 || amount < 1 || maximumStackSize < 1) {
                throw new IllegalArgumentException("Invalid chest stack");
            }
            Objects.requireNonNull(exactIdentity, "exactIdentity");
            if (itemType == null || itemType.isBlank()) {
                throw new IllegalArgumentException("itemType must not be blank");
            }
            // Families are copied so the snapshot stays unchanged if the caller's set changes
            // later.
            families = Set.copyOf(Objects.requireNonNull(families, "families"));
        }
    }
}
