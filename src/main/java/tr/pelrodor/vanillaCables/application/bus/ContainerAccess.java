package tr.pelrodor.vanillaCables.application.bus;

import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.BlockPosition;

/** Looks up the supported container inventory at a block position, if any. */
@FunctionalInterface
public interface ContainerAccess {
    /**
     * Empty means no supported container at that position; placement then fails as an unsupported
     * inventory.
     */
    Optional<ContainerTarget> container(BlockPosition position);
}
