/*
 * Filter list whose entries carry resolved template items, used by the planner to decide whether
 * an item may leave an input Bus or enter an output Bus. allows tests the candidate against the
 * entries through FilterMatcher and then applies the list mode.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.List;
import java.util.Objects;

import tr.pelrodor.vanillaCables.application.bus.FilterItem;
import tr.pelrodor.vanillaCables.application.bus.FilterMatcher;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;

/** A filter list whose entries are paired with their resolved template items. */
public record ResolvedFilter(FilterListMode listMode, List<ResolvedEntry> entries) {

    public record ResolvedEntry(FilterEntry entry, FilterItem template) {

        public ResolvedEntry {
            Objects.requireNonNull(entry, "entry");
            Objects.requireNonNull(template, "template");
        }
    }

    public ResolvedFilter {
        Objects.requireNonNull(listMode, "listMode");
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }

    /**
     * An empty blacklist matches nothing, so allows returns true for every candidate.
     */
    public static ResolvedFilter allowEverything() {
        return new ResolvedFilter(FilterListMode.BLACKLIST, List.of());
    }

    /**
     * A whitelist returns true only if some entry matches, and a blacklist only if none does.
     * Example: one matching entry gives true under WHITELIST and false under BLACKLIST, and an
     * empty whitelist allows nothing.
     */
    public boolean allows(FilterItem candidate) {
        Objects.requireNonNull(candidate, "candidate");
        boolean anyMatch = entries.stream()
                .anyMatch(entry -> FilterMatcher.matches(entry.entry(), entry.template(), candidate));
        return listMode == FilterListMode.WHITELIST ? anyMatch : !anyMatch;
    }
}
