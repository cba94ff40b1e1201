/*
 * Turns the counts of upgrades installed on a bus, together with configuration values, into the
 * bus's transfer budget, its filter capacity and the cap for each upgrade type. The helpers are
 * static and keep no state, reading only the bus and configuration passed in. UpgradeMutation
 * calls installationCap to check a requested amount before it installs anything.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;

/**
 * Immutable numeric consequences derived from installed, typed upgrades.
 */
public final class UpgradeEffects {
    private UpgradeEffects() {
    }

    /** Returns the complete transfer-budget formula. */
    public static int transferBudget(final BusComponent bus, final PluginConfiguration configuration) {
        Objects.requireNonNull(bus, "bus");
        Objects.requireNonNull(configuration, "configuration");
        // The sum is built in long so that base plus count times increment cannot wrap, and is
        // then clamped to Integer.MAX_VALUE. For example, base 8 with 3 quantity upgrades at
        // increment 4 gives 8 + 12 = 20.
        final long result = configuration.baseTransferBudget()
            + (long) bus.installedAmount(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE)
                * configuration.quantityUpgradeIncrement();
        return (int) Math.min(Integer.MAX_VALUE, result);
    }

    /** Returns the complete filter capacity. */
    public static int filterCapacity(final BusComponent bus) {
        Objects.requireNonNull(bus, "bus");
        // Each installed filter-capacity upgrade adds exactly one filter entry on top of the base
        // capacity.
        return BusComponent.BASE_FILTER_CAPACITY + bus.installedAmount(LogicalItemId.FILTER_CAPACITY_UPGRADE);
    }

    /** Returns the hard cap for installing another upgrade of the given type. */
    public static int installationCap(
        final BusComponent bus,
        final LogicalItemId upgrade,
        final PluginConfiguration configuration
    ) {
        Objects.requireNonNull(bus, "bus");
        Objects.requireNonNull(configuration, "configuration");
        // The lookup runs before the format-chest check, so an item that is not a registered
        // upgrade is rejected with IllegalArgumentException.
        final UpgradeType type = UpgradeRegistry
            .byItem(upgrade)
            .orElseThrow(() -> new IllegalArgumentException(upgrade + " is not an upgrade"));
        // The format-chest upgrade ignores its configured limit and is capped at one.
        if (upgrade == LogicalItemId.FORMAT_CHEST_UPGRADE) {
            return 1;
        }
        final PluginConfiguration.UpgradeLimit limit = configuration.upgradeLimit(upgrade);
        // The cap is the configured base, plus one per installed upgrade-capacity upgrade for
        // affected types, then limited by the hard maximum and the stack size. For example, base 2
        // with 3 capacity upgrades gives 5, and a hard maximum of 4 lowers that to 4.
        long result = limit.baseCap();
        if (type.affectedByMoreUpgrades()) {
            result += bus.installedAmount(LogicalItemId.UPGRADE_CAPACITY_UPGRADE);
        }
        return (int) Math.min(
            Math.min(result, limit.hardMaximum()), BusComponent.MAX_UPGRADE_STACK);
    }
}
