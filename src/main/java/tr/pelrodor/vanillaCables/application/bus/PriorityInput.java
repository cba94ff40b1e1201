package tr.pelrodor.vanillaCables.application.bus;

import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.BusPriority;

/** Converts text into a domain-valid bus priority, returning empty instead of throwing on invalid input. */
public final class PriorityInput {

    private PriorityInput() {
    }

    public static Optional<BusPriority> parse(String input) {
        // Allows one leading minus, no plus and no leading zeros; "-0" is accepted as zero.
        if (input == null || !input.matches("-?(0|[1-9][0-9]*)")) {
            return Optional.empty();
        }
        try {
            return Optional.of(new BusPriority(Integer.parseInt(input)));
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
    }
}
