/*
 * Non-null record of a bus id, the inventory block it serves and its attachment face.
 */
package tr.pelrodor.vanillaCables.application.network;

import java.util.Objects;
import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;

public record BusEndpoint(
        ComponentId id,
        BlockPosition inventoryPosition,
        AttachmentFace face
) {
    public BusEndpoint {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inventoryPosition, "inventoryPosition");
        Objects.requireNonNull(face, "face");
    }

    public Optional<BlockPosition> outwardPosition() {
        // Steps once from the inventory along the face; NetworkIndex reads the bus's network from
        // the cable at this position.
        return face.direction().offset(inventoryPosition);
    }
}
