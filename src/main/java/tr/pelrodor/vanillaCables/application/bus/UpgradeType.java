package tr.pelrodor.vanillaCables.application.bus;

import java.util.Objects;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/**
 * Immutable definition of one bus upgrade type.
 *
 * @param slot GUI slot for this upgrade
 * @param effectKey stable machine-readable effect identifier
 * @param affectedByMoreUpgrades whether the upgrade-capacity upgrade raises its cap
 * @param conflicts upgrade types that conflict with this one
 */
public record UpgradeType(
    LogicalItemId itemId,
    int slot,
    String effectKey,
    boolean affectedByMoreUpgrades,
    Set<LogicalItemId> conflicts
) {
    /**
     * Rejects a null item id, a negative slot and a blank effect key. Conflicts are copied, so
     * later changes to the caller's set are not seen; Set.copyOf also rejects null elements.
     */
    public UpgradeType {
        Objects.requireNonNull(itemId, "itemId");
        if (slot < 0) {
            throw new IllegalArgumentException("slot must be non-negative");
        }
        if (effectKey == null || effectKey.isBlank()) {
            throw new IllegalArgumentException("effectKey must not be blank");
        }
        conflicts = Set.copyOf(Objects.requireNonNull(conflicts, "conflicts"));
    }
}
