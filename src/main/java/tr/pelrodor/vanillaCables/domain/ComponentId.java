/*
 * Wraps a non-null UUID. random() makes a new one, and parse() reads the standard text form,
 * throwing IllegalArgumentException on malformed input.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Objects;
import java.util.UUID;

public record ComponentId(UUID value) {
    public ComponentId {
        Objects.requireNonNull(value, "value");
    }

    public static ComponentId random() {
        return new ComponentId(UUID.randomUUID());
    }

    public static ComponentId parse(String value) {
        return new ComponentId(UUID.fromString(Objects.requireNonNull(value, "value")));
    }
}
