/*
 * Decides whether a bus filter lets an item through. allows resolves each entry's saved template
 * into a FilterItem and asks matches whether that template fits the candidate. matches chooses the
 * rule from the entry's match mode and hands exact matching to exact.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.Objects;
import java.util.function.Function;

import tr.pelrodor.vanillaCables.domain.BusFilter;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** Implements deterministic white/black-list decisions for saved filter entries. */
public final class FilterMatcher {

    private FilterMatcher() {
    }

    /**
     * The supplied resolver must reconstruct the saved template of every entry.
     * An empty whitelist denies every candidate; an empty blacklist allows every
     * candidate.
     */
    public static boolean allows(BusFilter filter, FilterItem candidate,
            Function<SerializedItem, FilterItem> templateResolver) {
        Objects.requireNonNull(filter, "filter");
        Objects.requireNonNull(candidate, "candidate");
        Objects.requireNonNull(templateResolver, "templateResolver");
        // anyMatch stops at the first matching entry, so the resolver is not called for any
        // entries after it.
        boolean anyMatch = filter.entries().stream()
                .anyMatch(entry -> matches(entry, templateResolver.apply(entry.template()), candidate));
        // A whitelist passes when some entry matches and a blacklist passes when none does: a
        // whitelist with a match gives true == true, and a blacklist with a match gives false ==
        // true.
        return filter.listMode() == FilterListMode.WHITELIST == anyMatch;
    }

    public static boolean matches(FilterEntry entry, FilterItem template, FilterItem candidate) {
        Objects.requireNonNull(entry, "entry");
        Objects.requireNonNull(template, "template");
        Objects.requireNonNull(candidate, "candidate");
        return switch (entry.matchMode()) {
            case ITEM_TYPE -> template.material().equals(candidate.material());
            // Family mode needs the entry to name a family that both the template and the
            // candidate belong to; an entry with no family never matches.
            case ITEM_FAMILY -> entry.family()
                    .filter(template.families()::contains)
                    .filter(candidate.families()::contains)
                    .isPresent();
            case EXACT_ITEM -> exact(entry, template, candidate);
        };
    }

    private static boolean exact(FilterEntry entry, FilterItem template, FilterItem candidate) {
        // Exact mode first requires the same material and equal identity data, whatever the
        // entry's other flags.
        if (!template.material().equals(candidate.material())
                || !template.identityData().equals(candidate.identityData())) {
            return false;
        }
        if (entry.matchEnchantments() && !template.enchantments().equals(candidate.enchantments())) {
            return false;
        }
        // With durability matching on, a candidate without a durability value fails; a minimum of
        // 50 accepts 50 or 80 but not 49.
        if (!entry.matchDurability()) {
            return true;
        }
        return candidate.remainingDurabilityPercent().isPresent()
                && candidate.remainingDurabilityPercent().getAsInt() >= entry.minimumDurabilityPercent();
    }
}
