/*
 * A placed cable, with its id and position both required.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Objects;

public record CableComponent(ComponentId id, BlockPosition position) {
    public CableComponent {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(position, "position");
    }
}
