/*
 * Drives a fixed list of LifecycleService instances. start calls each one in constructor order and
 * records it only after its start returns, so stop touches only services that actually started, in
 * reverse order. A failed start stops the recorded services and rethrows the failure wrapped. stop
 * collects every failure instead of aborting at the first.
 */
package tr.pelrodor.vanillaCables.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Starts lifecycle services in order and stops the successfully started ones in reverse order. */
public final class LifecycleCoordinator {

    private final List<LifecycleService> services;
    /**
     * Services whose start returned normally, in start order until stop reverses them; an empty
     * list means nothing is running.
     */
    private final List<LifecycleService> started = new ArrayList<>();

    public LifecycleCoordinator(LifecycleService... services) {
        this.services = List.of(services);
        this.services.forEach(service -> Objects.requireNonNull(service, "service"));
    }

    /** Starts every service, rolling back already-started services on failure. */
    public void start() {
        // Refuses a second start while services are running; once stop clears this list, start may
        // run again.
        if (!started.isEmpty()) {
            throw new IllegalStateException("Lifecycle has already started");
        }
        try {
            for (LifecycleService service : services) {
                service.start();
                started.add(service);
            }
        } catch (Exception exception) {
            // Rolls back the services already started; the failing service was never added to
            // started, so its stop is not called.
            stop();
            throw new IllegalStateException("Could not start VanillaCables services", exception);
        }
    }

    public void stop() {
        RuntimeException failure = null;
        // Reversing in place makes the last-started service stop first, so A, B, C stops as C, B,
        // A.
        Collections.reverse(started);
        for (LifecycleService service : started) {
            try {
                service.stop();
            } catch (Exception exception) {
                // The first stop failure becomes the thrown exception and later ones are attached
                // as suppressed, so every service still gets its stop call.
                if (failure == null) {
                    failure = new IllegalStateException("Could not stop VanillaCables services", exception);
                } else {
                    failure.addSuppressed(exception);
                }
            }
        }
        started.clear();
        if (failure != null) {
            throw failure;
        }
    }
}
