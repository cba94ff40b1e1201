/*
 * One rule in a bus filter: a template item and how to compare items against it. The options are
 * the match mode, an optional family name, and whether to compare enchantments and durability. The
 * constructor enforces the rules between these fields, and each with-method revalidates by
 * building a new entry.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Objects;
import java.util.Optional;

public record FilterEntry(
        SerializedItem template,
        FilterMatchMode matchMode,
        Optional<String> family,
        boolean matchEnchantments,
        boolean matchDurability,
        int minimumDurabilityPercent
) {
    public static final int MIN_DURABILITY_PERCENT = 0;
    public static final int MAX_DURABILITY_PERCENT = 100;

    public FilterEntry {
        Objects.requireNonNull(template, "template");
        Objects.requireNonNull(matchMode, "matchMode");
        Objects.requireNonNull(family, "family");
        // A family name such as "my family" or "" is rejected because it is blank or contains
        // whitespace.
        family.ifPresent(value -> {
            if (value.isBlank() || value.chars().anyMatch(Character::isWhitespace)) {
                throw new IllegalArgumentException("Filter family must be a stable identifier without whitespace");
            }
        });
        // The reverse is allowed: other modes may still carry a family.
        if (matchMode == FilterMatchMode.ITEM_FAMILY && family.isEmpty()) {
            throw new IllegalArgumentException("Family matching requires a selected item family");
        }
        // The percent is range-checked even when matchDurability is false.
        if (minimumDurabilityPercent < MIN_DURABILITY_PERCENT || minimumDurabilityPercent > MAX_DURABILITY_PERCENT) {
            throw new IllegalArgumentException("Minimum durability percent must be between 0 and 100");
        }
    }

    /**
     * The starting entry matches by item type, with no family and both extra checks off.
     */
    public static FilterEntry of(SerializedItem template) {
        return new FilterEntry(template, FilterMatchMode.ITEM_TYPE, Optional.empty(), false, false, 0);
    }

    /**
     * Switching to ITEM_FAMILY with Optional.empty() throws. Switching away from it keeps whatever
     * family is passed in.
     */
    public FilterEntry withMatchMode(FilterMatchMode mode, Optional<String> selectedFamily) {
        return new FilterEntry(template, mode, selectedFamily, matchEnchantments, matchDurability, minimumDurabilityPercent);
    }

    public FilterEntry withEnchantments(boolean enabled) {
        return new FilterEntry(template, matchMode, family, enabled, matchDurability, minimumDurabilityPercent);
    }

    /**
     * 101 or -1 throws even when enabled is false.
     */
    public FilterEntry withDurability(boolean enabled, int minimumPercent) {
        return new FilterEntry(template, matchMode, family, matchEnchantments, enabled, minimumPercent);
    }
}
