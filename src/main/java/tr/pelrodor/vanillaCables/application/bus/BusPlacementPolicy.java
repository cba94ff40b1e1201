/*
 * Decides whether a bus may be attached to one face of an inventory block, using three
 * caller-supplied lookups for containers, existing buses and loaded cables. validate runs its
 * checks in a fixed order and reports only the first failing condition. It returns empty when
 * placement is allowed.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;

/**
 * Validates placement preconditions without mutating either the world or the
 * cable graph.
 */
public final class BusPlacementPolicy {

    /**
     * Reasons validate can reject a placement, one per check, in the order they are tested.
     */
    public enum Failure { UNSUPPORTED_INVENTORY, DUPLICATE_ATTACHMENT, MISSING_OUTWARD_CABLE }

    private BusPlacementPolicy() {
    }

    public static Optional<Failure> validate(ContainerAccess containers,
            BiPredicate<BlockPosition, AttachmentFace> busOccupies,
            Predicate<BlockPosition> loadedCable, BlockPosition inventoryPosition, AttachmentFace face) {
        Objects.requireNonNull(containers, "containers");
        Objects.requireNonNull(busOccupies, "busOccupies");
        Objects.requireNonNull(loadedCable, "loadedCable");
        Objects.requireNonNull(inventoryPosition, "inventoryPosition");
        Objects.requireNonNull(face, "face");
        if (containers.container(inventoryPosition).isEmpty()) {
            return Optional.of(Failure.UNSUPPORTED_INVENTORY);
        }
        if (busOccupies.test(inventoryPosition, face)) {
            return Optional.of(Failure.DUPLICATE_ATTACHMENT);
        }
        // The cable must sit in the neighbouring block that the face points at; an offset that
        // yields no position counts as a missing cable.
        Optional<BlockPosition> outward = face.direction().offset(inventoryPosition);
        return outward.isPresent() && loadedCable.test(outward.get())
                ? Optional.empty()
                : Optional.of(Failure.MISSING_OUTWARD_CABLE);
    }
}
