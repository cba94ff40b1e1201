/*
 * Holds the settings of one bus as an immutable value: where it is attached, its mode, priority,
 * filter, installed upgrades and quarantined items. The compact constructor checks every
 * invariant. Each with-method builds a new instance through that constructor, so every change is
 * checked again.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The two upgrade maps are keyed by upgrade type. Amounts lie between 1 and 64, and each stored
 * item needs a matching amount.
 */
public record BusComponent(
        ComponentId id,
        BlockPosition inventoryPosition,
        AttachmentFace face,
        BusMode mode,
        BusPriority priority,
        BusFilter filter,
        Map<LogicalItemId, Integer> installedUpgrades,
        Map<LogicalItemId, SerializedItem> installedUpgradeItems,
        List<SerializedItem> quarantinedUpgrades
) {
    /**
     * Filter entries allowed with no filter capacity upgrades. Each installed
     * FILTER_CAPACITY_UPGRADE adds one.
     */
    public static final int BASE_FILTER_CAPACITY = 3;
    public static final int MAX_UPGRADE_STACK = 64;
    /**
     * Only these four LogicalItemId values may appear as keys in installedUpgrades.
     */
    private static final Set<LogicalItemId> UPGRADE_TYPES = Set.of(
            LogicalItemId.TRANSPORT_QUANTITY_UPGRADE,
            LogicalItemId.FILTER_CAPACITY_UPGRADE,
            LogicalItemId.UPGRADE_CAPACITY_UPGRADE,
            LogicalItemId.FORMAT_CHEST_UPGRADE);

    /**
     * Builds a bus with no stored upgrade items, for example when only the amounts are known.
     */
    public BusComponent(
            ComponentId id,
            BlockPosition inventoryPosition,
            AttachmentFace face,
            BusMode mode,
            BusPriority priority,
            BusFilter filter,
            Map<LogicalItemId, Integer> installedUpgrades,
            List<SerializedItem> quarantinedUpgrades
    ) {
        this(id, inventoryPosition, face, mode, priority, filter, installedUpgrades, Map.of(), quarantinedUpgrades);
    }

    public BusComponent {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inventoryPosition, "inventoryPosition");
        Objects.requireNonNull(face, "face");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(priority, "priority");
        Objects.requireNonNull(filter, "filter");
        Objects.requireNonNull(installedUpgrades, "installedUpgrades");
        // A non-upgrade type such as CABLE is rejected, as is an amount of 0 or 65.
        installedUpgrades.forEach((type, amount) -> {
            if (!isUpgradeType(Objects.requireNonNull(type, "upgrade type"))) {
                throw new IllegalArgumentException(type.serializedName() + " is not an installable upgrade type");
            }
            if (amount == null || amount < 1 || amount > MAX_UPGRADE_STACK) {
                throw new IllegalArgumentException("Installed upgrade amounts must be between 1 and 64");
            }
        });
        // The EnumMap copy constructor throws on an empty map that is not an EnumMap, so empty
        // input is swapped for Map.of(). The copy also stops later changes by the caller from
        // leaking in.
        installedUpgrades = installedUpgrades.isEmpty() ? Map.of() : Collections.unmodifiableMap(new EnumMap<>(installedUpgrades));
        // The lambda below needs an effectively final variable. installedUpgrades has just been
        // reassigned, so it can't be used there.
        Map<LogicalItemId, Integer> immutableAmounts = installedUpgrades;
        Objects.requireNonNull(installedUpgradeItems, "installedUpgradeItems");
        // Every stored item needs an installed amount of the same type. The reverse is not
        // required: an amount may have no stored item.
        installedUpgradeItems.forEach((type, item) -> {
            if (!immutableAmounts.containsKey(Objects.requireNonNull(type, "upgrade item type"))) {
                throw new IllegalArgumentException("Stored upgrade item has no installed amount: " + type.serializedName());
            }
            Objects.requireNonNull(item, "stored upgrade item");
        });
        installedUpgradeItems = installedUpgradeItems.isEmpty() ? Map.of() : Collections.unmodifiableMap(new EnumMap<>(installedUpgradeItems));
        quarantinedUpgrades = List.copyOf(Objects.requireNonNull(quarantinedUpgrades, "quarantinedUpgrades"));
        // This check runs after the maps are copied. For example, two filter capacity upgrades
        // allow 3 + 2 = 5 entries, so a sixth entry throws.
        if (filter.entries().size() > BASE_FILTER_CAPACITY + installedUpgrades.getOrDefault(LogicalItemId.FILTER_CAPACITY_UPGRADE, 0)) {
            throw new IllegalArgumentException("Filter entries exceed the capacity granted by installed upgrades");
        }
    }

    public static boolean isUpgradeType(LogicalItemId type) {
        return UPGRADE_TYPES.contains(Objects.requireNonNull(type, "type"));
    }

    /**
     * Returns 0 when the type has never been installed.
     */
    public int installedAmount(LogicalItemId type) {
        return installedUpgrades.getOrDefault(type, 0);
    }

    public int filterCapacity() {
        return BASE_FILTER_CAPACITY + installedUpgrades.getOrDefault(LogicalItemId.FILTER_CAPACITY_UPGRADE, 0);
    }

    public BusComponent withMode(BusMode newMode) {
        return new BusComponent(id, inventoryPosition, face, newMode, priority, filter, installedUpgrades, installedUpgradeItems, quarantinedUpgrades);
    }

    public BusComponent withPriority(BusPriority newPriority) {
        return new BusComponent(id, inventoryPosition, face, mode, newPriority, filter, installedUpgrades, installedUpgradeItems, quarantinedUpgrades);
    }

    public BusComponent withFilter(BusFilter newFilter) {
        return new BusComponent(id, inventoryPosition, face, mode, priority, newFilter, installedUpgrades, installedUpgradeItems, quarantinedUpgrades);
    }

    /**
     * An amount of 0 removes both the amount and the stored item. Any other amount needs a
     * non-null item and is then checked by the constructor, so -1 or 65 throws. Removing capacity
     * can also fail: with 4 entries and one FILTER_CAPACITY_UPGRADE, setting that amount to 0
     * leaves room for 3 and throws.
     */
    public BusComponent withInstalledUpgrade(LogicalItemId type, int amount, SerializedItem item) {
        Objects.requireNonNull(type, "type");
        Map<LogicalItemId, Integer> amounts = new EnumMap<>(LogicalItemId.class);
        amounts.putAll(installedUpgrades);
        Map<LogicalItemId, SerializedItem> items = new EnumMap<>(LogicalItemId.class);
        items.putAll(installedUpgradeItems);
        if (amount == 0) {
            amounts.remove(type);
            items.remove(type);
        } else {
            amounts.put(type, amount);
            items.put(type, Objects.requireNonNull(item, "item"));
        }
        return new BusComponent(id, inventoryPosition, face, mode, priority, filter, amounts, items, quarantinedUpgrades);
    }

    /**
     * The constructor makes an immutable copy of the list.
     */
    public BusComponent withQuarantinedUpgrades(List<SerializedItem> items) {
        return new BusComponent(id, inventoryPosition, face, mode, priority, filter, installedUpgrades, installedUpgradeItems, items);
    }
}
