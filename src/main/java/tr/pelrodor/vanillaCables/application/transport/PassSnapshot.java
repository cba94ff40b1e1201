package tr.pelrodor.vanillaCables.application.transport;

import java.util.List;
import java.util.Objects;

/** Complete planning snapshot for one scheduled transport pass. */
public record PassSnapshot(List<NetworkSnapshot> networks) {

    /**
     * The copy keeps the pass fixed while planning runs.
     */
    public PassSnapshot {
        networks = List.copyOf(Objects.requireNonNull(networks, "networks"));
    }
}
