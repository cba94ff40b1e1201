/*
 * Carries the attributes a bus filter compares: material, identity data, enchantment levels,
 * optional remaining durability and family memberships.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;

import tr.pelrodor.vanillaCables.domain.SerializedItem;

/**
 * Small normalized match model used outside Paper-specific item classes, so
 * rule checks do not depend on Bukkit instances.
 */
public record FilterItem(
        String material,
        SerializedItem identityData,
        Map<String, Integer> enchantments,
        OptionalInt remainingDurabilityPercent,
        Set<String> families) {
    /**
     * Rejects a blank material and any null field, and copies the map and set into immutable ones,
     * so later changes to the caller's collections do not affect the item.
     */
    public FilterItem {
        if (Objects.requireNonNull(material, "material").isBlank()) {
            throw new IllegalArgumentException("Material identifier must not be blank");
        }
        Objects.requireNonNull(identityData, "identityData");
        enchantments = Map.copyOf(Objects.requireNonNull(enchantments, "enchantments"));
        Objects.requireNonNull(remainingDurabilityPercent, "remainingDurabilityPercent");
        families = Set.copyOf(Objects.requireNonNull(families, "families"));
    }
}
