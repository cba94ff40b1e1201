package tr.pelrodor.vanillaCables.application.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** Enumerates the replacement items for a removed bus. */
public final class BusRecovery {

    /**
     * Amounts must be at least 1, so zero counts have to be skipped before building one.
     */
    public record ItemCount(LogicalItemId item, int amount) {
        public ItemCount {
            Objects.requireNonNull(item, "item");
            if (amount < 1) {
                throw new IllegalArgumentException("Recovered item amounts must be positive");
            }
        }
    }

    private BusRecovery() {
    }

    /**
     * Returns the bus itself and every installed item without an exact serialized
     * stack; serialized upgrades are recovered separately.
     */
    public static List<ItemCount> recoveredItems(BusComponent bus) {
        Objects.requireNonNull(bus, "bus");
        List<ItemCount> items = new ArrayList<>();
        // The bus item itself always comes first, as a single item.
        items.add(new ItemCount(LogicalItemId.CABLE_BUS, 1));
        for (LogicalItemId type : LogicalItemId.values()) {
            int amount = bus.installedAmount(type);
            // Types held as serialized stacks are skipped here so they are not returned twice;
            // recoveredSerializedItems returns them.
            if (amount > 0 && !bus.installedUpgradeItems().containsKey(type)) {
                items.add(new ItemCount(type, amount));
            }
        }
        return List.copyOf(items);
    }

    /** Returns every installed and quarantined upgrade as an exact serialized stack. */
    public static List<SerializedItem> recoveredSerializedItems(BusComponent bus) {
        Objects.requireNonNull(bus, "bus");
        List<SerializedItem> items = new ArrayList<>(bus.installedUpgradeItems().values());
        // Quarantined upgrades follow the installed ones in the result.
        items.addAll(bus.quarantinedUpgrades());
        return List.copyOf(items);
    }
}
