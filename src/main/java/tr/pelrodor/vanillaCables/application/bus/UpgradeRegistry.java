/*
 * Holds the fixed table of the four bus upgrade types and indexes it by logical item and by GUI
 * slot. The list and both maps are built once, when the class is initialised, and cannot be
 * modified. Lookups return an empty Optional for an item or slot that has no upgrade.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/** Fixed registry of bus-installed upgrades. */
public final class UpgradeRegistry {
    /**
     * The list order is the order that types() returns. The slots 11, 13, 15 and 17 are distinct.
     * Only the quantity and filter-capacity upgrades are raised by upgrade-capacity upgrades, so
     * the upgrade-capacity upgrade never raises its own cap.
     */
    private static final List<UpgradeType> TYPES = List.of(
        new UpgradeType(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE, 11, "quantity-budget", true, Set.of()),
        new UpgradeType(LogicalItemId.FILTER_CAPACITY_UPGRADE, 13, "filter-capacity", true, Set.of()),
        new UpgradeType(LogicalItemId.UPGRADE_CAPACITY_UPGRADE, 15, "upgrade-capacity", false, Set.of()),
        new UpgradeType(
            LogicalItemId.FORMAT_CHEST_UPGRADE,
            17,
            "format-chest",
            false,
            Set.of()
        )
    );
    /**
     * Collectors.toUnmodifiableMap throws IllegalStateException on a duplicate key, so two types
     * sharing an item id would make class initialisation fail.
     */
    private static final Map<LogicalItemId, UpgradeType> BY_ITEM = TYPES.stream().collect(
        Collectors.toUnmodifiableMap(
            UpgradeType::itemId,
            Function.identity()
        )
    );
    /**
     * For the same reason, two types sharing a slot would make class initialisation fail, which
     * keeps bySlot unambiguous.
     */
    private static final Map<Integer, UpgradeType> BY_SLOT = TYPES.stream().collect(
        Collectors.toUnmodifiableMap(
            UpgradeType::slot,
            Function.identity()
        )
    );

    private UpgradeRegistry() {
    }

    /** All four upgrades in deterministic order. */
    public static List<UpgradeType> types() {
        return TYPES;
    }

    /** Returns a typed upgrade by logical item. */
    public static Optional<UpgradeType> byItem(final LogicalItemId id) {
        return Optional.ofNullable(BY_ITEM.get(id));
    }

    /** Returns a typed upgrade by fixed GUI slot. */
    public static Optional<UpgradeType> bySlot(final int slot) {
        return Optional.ofNullable(BY_SLOT.get(slot));
    }
}
