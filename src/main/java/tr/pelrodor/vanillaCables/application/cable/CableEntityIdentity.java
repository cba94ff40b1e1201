package tr.pelrodor.vanillaCables.application.cable;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import tr.pelrodor.vanillaCables.domain.BlockPosition;

/** The owner tag that ties a cable's display and hitbox entities to the cable's block. */
public final class CableEntityIdentity {
    // UUID text holds only hex digits and '-', so ':' cannot occur inside a part.
    private static final String SEPARATOR = ":";

    private CableEntityIdentity() {
    }

    /** For example {@code "<world uuid>:10:64:-3"}. */
    public static String encode(final BlockPosition position) {
        Objects.requireNonNull(position, "position");
        return position.worldId() + SEPARATOR + position.x() + SEPARATOR + position.y()
                + SEPARATOR + position.z();
    }

    /** The position an owner tag names; empty for anything encode would not have produced. */
    public static Optional<BlockPosition> decode(final String owner) {
        Objects.requireNonNull(owner, "owner");
        final String[] parts = owner.split(SEPARATOR, -1);
        if (parts.length != 4) return Optional.empty();
        final BlockPosition position;
        try {
            position = new BlockPosition(UUID.fromString(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (final IllegalArgumentException malformed) {
            // Bad UUID text, bad numbers and coordinates outside the world limits.
            return Optional.empty();
        }
        // Lenient spellings such as "+5", "007" or a short UUID parse too, but would never match
        // the tags compared as strings, so only the exact encoding is accepted.
        return encode(position).equals(owner) ? Optional.of(position) : Optional.empty();
    }
}
