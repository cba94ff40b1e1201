/*
 * Edits a bus's mode and filter list, each operation returning the BusComponent produced by
 * withMode or withFilter. Filter edits copy the current entries into a fresh list and apply one
 * change. The result is wrapped in a new BusFilter that keeps the current list mode. Index-based
 * edits first validate the index through a shared helper that also makes the copy.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusFilter;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;

/** Pure operations for editing bus configuration before returning immutable values to the domain. */
public final class BusConfiguration {

    private BusConfiguration() {
    }

    /** Advances Disabled -> Input, Input -> Output, and Output -> Disabled. */
    public static BusComponent cycleMode(BusComponent bus) {
        Objects.requireNonNull(bus, "bus");
        BusMode next = switch (bus.mode()) {
            case DISABLED -> BusMode.INPUT;
            case INPUT -> BusMode.OUTPUT;
            case OUTPUT -> BusMode.DISABLED;
        };
        return bus.withMode(next);
    }

    /**
     * Flips between the two list modes: a blacklist becomes a whitelist and anything else becomes
     * a blacklist, with the entries unchanged.
     */
    public static BusComponent toggleListMode(BusComponent bus) {
        FilterListMode next = bus.filter().listMode() == FilterListMode.BLACKLIST
                ? FilterListMode.WHITELIST : FilterListMode.BLACKLIST;
        return bus.withFilter(new BusFilter(next, bus.filter().entries()));
    }

    /** Returns empty rather than losing an existing rule when capacity is exhausted. */
    public static Optional<BusComponent> addEntry(BusComponent bus, FilterEntry entry) {
        Objects.requireNonNull(bus, "bus");
        Objects.requireNonNull(entry, "entry");
        // With a capacity of 4 and 4 existing entries the add is refused, and the caller still
        // holds the unchanged bus.
        if (bus.filter().entries().size() >= bus.filterCapacity()) {
            return Optional.empty();
        }
        List<FilterEntry> entries = new ArrayList<>(bus.filter().entries());
        entries.add(entry);
        return Optional.of(bus.withFilter(new BusFilter(bus.filter().listMode(), entries)));
    }

    /**
     * Overwrites the entry at index, keeping its position and the list mode; an out-of-range index
     * throws IndexOutOfBoundsException before anything changes.
     */
    public static BusComponent replaceEntry(BusComponent bus, int index, FilterEntry entry) {
        Objects.requireNonNull(entry, "entry");
        List<FilterEntry> entries = mutableEntries(bus, index);
        entries.set(index, entry);
        return bus.withFilter(new BusFilter(bus.filter().listMode(), entries));
    }

    /**
     * Removes by position, so later entries shift down by one; removing index 1 from [a, b, c]
     * gives [a, c].
     */
    public static BusComponent removeEntry(BusComponent bus, int index) {
        List<FilterEntry> entries = mutableEntries(bus, index);
        entries.remove(index);
        return bus.withFilter(new BusFilter(bus.filter().listMode(), entries));
    }

    /**
     * Accepts only an index of an existing entry (0 to size minus 1) and returns a mutable copy,
     * so the caller's edit never touches the bus's own list.
     */
    private static List<FilterEntry> mutableEntries(BusComponent bus, int index) {
        Objects.requireNonNull(bus, "bus");
        if (index < 0 || index >= bus.filter().entries().size()) {
            throw new IndexOutOfBoundsException(index);
        }
        return new ArrayList<>(bus.filter().entries());
    }

}
