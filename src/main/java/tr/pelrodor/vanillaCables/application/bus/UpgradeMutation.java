/*
 * Checks a requested installed amount for one upgrade type against its cap, the stack it must come
 * with, and the upgrades that depend on it. It returns the bus from withInstalledUpgrade only when
 * every check passes, and otherwise returns an empty Optional without throwing. The cap check goes
 * through UpgradeEffects. When the upgrade-capacity amount changes, capWithMoreAmount recomputes
 * every dependent cap with the new amount.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.Objects;
import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;

/** Atomic validation for typed installed upgrades. */
public final class UpgradeMutation {
    private UpgradeMutation() {
    }

    /**
     * Installs a complete submitted stack only when contents, limits and
     * dependent upgrade caps remain valid.
     */
    public static Optional<BusComponent> setAmount(
        final BusComponent bus,
        final LogicalItemId upgrade,
        final int amount,
        final SerializedItem completeStack,
        final PluginConfiguration configuration
    ) {
        Objects.requireNonNull(bus, "bus");
        Objects.requireNonNull(upgrade, "type");
        Objects.requireNonNull(configuration, "configuration");
        // The cap is read from the bus as it is now, so the number of upgrade-capacity upgrades
        // already installed governs what any other type may reach.
        if (amount < 0 || amount > UpgradeEffects.installationCap(bus, upgrade, configuration)) {
            return Optional.empty();
        }
        // An amount of zero may come without a stack, which is how an upgrade is removed; any
        // positive amount needs the stack it was submitted with.
        if (amount > 0 && completeStack == null) {
            return Optional.empty();
        }
        // Lowering filter capacity below the number of entries the filter already holds is
        // refused, so no existing entry is left beyond capacity.
        if (
            upgrade == LogicalItemId.FILTER_CAPACITY_UPGRADE
                && bus.filter().entries().size() > BusComponent.BASE_FILTER_CAPACITY + amount
        ) {
            return Optional.empty();
        }
        // Lowering the upgrade-capacity count must not leave any affected type above its new cap.
        // For example, base cap 2 with 4 quantity upgrades installed and a new capacity amount of
        // 1 gives a cap of 3, which is below 4, so the change is rejected.
        if (upgrade == LogicalItemId.UPGRADE_CAPACITY_UPGRADE) {
            for (final UpgradeType type : UpgradeRegistry.types()) {
                if (type.affectedByMoreUpgrades()
                    && bus.installedAmount(type.itemId())
                        > capWithMoreAmount(configuration, type.itemId(), amount)
                ) {
                    return Optional.empty();
                }
            }
        }
        return Optional.of(bus.withInstalledUpgrade(upgrade, amount, completeStack));
    }

    /**
     * Repeats the cap formula from UpgradeEffects.installationCap but takes a given
     * upgrade-capacity amount instead of the installed one, so the two formulas must change
     * together.
     */
    private static int capWithMoreAmount(
        final PluginConfiguration configuration,
        final LogicalItemId upgrade,
        final int amount
    ) {
        final PluginConfiguration.UpgradeLimit limit = configuration.upgradeLimit(upgrade);
        return (int) Math.min(
            Math.min((long) limit.baseCap() + amount, limit.hardMaximum()), BusComponent.MAX_UPGRADE_STACK);
    }
}
