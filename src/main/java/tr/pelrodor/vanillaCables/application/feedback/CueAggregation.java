/*
 * Builds the set of distinct bus identifiers that successful moves touched, adding each move's
 * input bus and output bus; an empty list yields an empty set.
 */
package tr.pelrodor.vanillaCables.application.feedback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tr.pelrodor.vanillaCables.application.transport.PlannedMove;
import tr.pelrodor.vanillaCables.domain.ComponentId;

/** Collects the distinct input and output endpoints of the successful moves. */
public final class CueAggregation {
    private CueAggregation() {
    }

    public static Set<ComponentId> endpoints(List<PlannedMove> successfulMoves) {
        Set<ComponentId> endpoints = new LinkedHashSet<>();

        for (PlannedMove move : successfulMoves) {
            endpoints.add(move.inputBus());
            endpoints.add(move.outputBus());
        }

        // Set.copyOf returns an unmodifiable set whose iteration order is unspecified, so the
        // insertion order kept above is not passed on to callers.
        return Set.copyOf(endpoints);
    }
}
