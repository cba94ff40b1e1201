/*
 * Immutable record of one attached Bus for a pass, whose constructor rejects null parts, the
 * DISABLED mode and a negative budget, so planning code can read mode and budget without checking
 * them again.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.ComponentId;

/** Coherent observation of one attached transport endpoint. */
public record EndpointSnapshot(
        ComponentId busId,
        BusMode mode,
        int priority,
        int budget,
        ResolvedFilter filter,
        BlockPosition container) {

    public EndpointSnapshot {
        Objects.requireNonNull(busId, "busId");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(filter, "filter");
        Objects.requireNonNull(container, "container");
        if (mode == BusMode.DISABLED) {
            throw new IllegalArgumentException("A disabled Bus never enters a pass snapshot");
        }
        // Zero is allowed; the planner counts budgets down by one per move and skips any Bus whose
        // budget is zero or less.
        if (budget < 0) {
            throw new IllegalArgumentException("A pass budget must not be negative");
        }
    }
}
