/*
 * Result of one planning pass: the moves of every network that planned without throwing, in
 * planning order, and one failure for each network that threw, naming the network and a reason
 * built from the exception.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.List;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.NetworkId;

/** Movements planned for all healthy networks plus reasoned isolated failures. */
public record TransportPlan(List<PlannedMove> moves, List<PlanFailure> failures) {

    public record PlanFailure(NetworkId network, String reason) {

        public PlanFailure {
            Objects.requireNonNull(network, "network");
            Objects.requireNonNull(reason, "reason");
        }
    }

    public TransportPlan {
        moves = List.copyOf(Objects.requireNonNull(moves, "moves"));
        failures = List.copyOf(Objects.requireNonNull(failures, "failures"));
    }
}
