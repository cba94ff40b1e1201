/*
 * Pairs a whitelist or blacklist mode with an immutable copy of its entries. defaultFilter returns
 * an empty blacklist.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.List;
import java.util.Objects;

public record BusFilter(FilterListMode listMode, List<FilterEntry> entries) {
    public BusFilter {
        Objects.requireNonNull(listMode, "listMode");
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }

    public static BusFilter defaultFilter() {
        return new BusFilter(FilterListMode.BLACKLIST, List.of());
    }
}
