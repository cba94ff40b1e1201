/*
 * Turns user text into a durability percentage, returning empty instead of throwing on any
 * unusable input.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.OptionalInt;
import tr.pelrodor.vanillaCables.domain.FilterEntry;

/** Parses text as a whole remaining-durability percentage in the inclusive range 0..100. */
public final class DurabilityInput {

    private DurabilityInput() {
    }

    public static OptionalInt parse(String input) {
        // Accepts only unsigned digits with no leading zero, so "007", "-5" and " 50" are rejected
        // before parsing.
        if (input == null || !input.matches("0|[1-9][0-9]*")) {
            return OptionalInt.empty();
        }
        try {
            // Digit strings too long for an int throw NumberFormatException and become empty
            // below; parsed values must also lie within FilterEntry's bounds.
            int value = Integer.parseInt(input);
            return value >= FilterEntry.MIN_DURABILITY_PERCENT && value <= FilterEntry.MAX_DURABILITY_PERCENT
                    ? OptionalInt.of(value)
                    : OptionalInt.empty();
        } catch (NumberFormatException invalid) {
            return OptionalInt.empty();
        }
    }
}
