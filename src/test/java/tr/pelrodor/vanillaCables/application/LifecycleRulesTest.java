/*
 * Checks the order in which LifecycleCoordinator starts and stops its services. Each fake service
 * logs its start and stop calls into the shared log and throws the exception it was given, if any.
 * The log therefore records the exact call order, including the rollback after a failed start.
 */
package tr.pelrodor.vanillaCables.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LifecycleRulesTest {
    private final List<String> log = new ArrayList<>();

    private LifecycleService service(String name, Exception startFailure, Exception stopFailure) {
        return new LifecycleService() {
            public void start() throws Exception {
                log.add("start " + name);
                if (startFailure != null) throw startFailure;
            }

            public void stop() throws Exception {
                log.add("stop " + name);
                if (stopFailure != null) throw stopFailure;
            }
        };
    }

    @Test
    void aFailedStartStopsOnlyTheServicesStartedBeforeItInReverse() {
        Exception broken = new Exception("broken");
        LifecycleCoordinator coordinator = new LifecycleCoordinator(service("a", null, null),
                service("b", null, null), service("c", broken, null), service("d", null, null));
        // c's failure comes back as the cause. Only a and b, which did start, are stopped, newest
        // first, and d is never started.
        assertSame(broken, assertThrows(IllegalStateException.class, coordinator::start).getCause());
        assertEquals(List.of("start a", "start b", "start c", "stop b", "stop a"), log);
        log.clear();
        // After a failed start, stop has nothing left to stop.
        coordinator.stop();
        assertEquals(List.of(), log);

        Exception stuck = new Exception("stuck");
        LifecycleCoordinator failingRollback = new LifecycleCoordinator(service("e", null, stuck),
                service("f", broken, null));
        // When the rollback itself fails, the rollback's failure becomes the cause instead of the
        // start's.
        assertSame(stuck, assertThrows(IllegalStateException.class, failingRollback::start).getCause());
    }

    @Test
    void stopRunsInReverseAndCollectsEveryFailure() throws Exception {
        Exception first = new Exception("b"), second = new Exception("a");
        LifecycleCoordinator coordinator = new LifecycleCoordinator(service("a", null, second),
                service("b", null, first), service("c", null, null));
        coordinator.start();
        assertThrows(IllegalStateException.class, coordinator::start);
        // Stop runs c, b, a. b's failure is the first one met, so it becomes the cause, and a's
        // failure is attached as suppressed.
        IllegalStateException failure = assertThrows(IllegalStateException.class, coordinator::stop);
        assertSame(first, failure.getCause());
        assertEquals(List.of(second), Arrays.asList(failure.getSuppressed()));
        assertEquals(List.of("start a", "start b", "start c", "stop c", "stop b", "stop a"), log);
        log.clear();
        // After a stop that failed, all the services can be started again.
        coordinator.start();
        assertEquals(List.of("start a", "start b", "start c"), log);
    }
}
