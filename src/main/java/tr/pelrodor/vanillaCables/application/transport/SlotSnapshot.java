/*
 * Immutable observation of one occupied slot, with its index, item identity, filter view, count
 * and maximum stack size. The constructor rejects a negative index, a count below one and a stack
 * size below one, so an empty slot has to be left out of InventorySnapshot rather than recorded
 * with zero.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.Objects;

import tr.pelrodor.vanillaCables.application.bus.FilterItem;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** Immutable observation of one occupied inventory slot. */
public record SlotSnapshot(
        int slot,
        SerializedItem identity,
        FilterItem item,
        int amount,
        int maxStackSize) {

    public SlotSnapshot {
        Objects.requireNonNull(identity, "identity");
        Objects.requireNonNull(item, "item");
        if (slot < 0) {
            throw new IllegalArgumentException("Slot index must not be negative");
        }
        if (amount < 1) {
            throw new IllegalArgumentException("A snapshotted slot must hold at least one item");
        }
        if (maxStackSize < 1) {
            throw new IllegalArgumentException("Maximum stack size must be at least one");
        }
    }
}
