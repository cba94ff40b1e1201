/*
 * Runs a list of steps in order, and if a step throws a RuntimeException it undoes the steps that
 * already succeeded, newest first. Failures while undoing are attached to the original exception
 * as suppressed exceptions, and the original is then rethrown. The step that failed is not
 * compensated.
 */
package tr.pelrodor.vanillaCables.application.cable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/** Executes ordered mutations and undoes every successful step on failure. */
public final class CompensatingTransaction {
    public record Step(String name, Runnable action, Runnable compensation) {
        public Step {
            Objects.requireNonNull(name, "name");
            Objects.requireNonNull(action, "action");
            Objects.requireNonNull(compensation, "compensation");
        }
    }

    private CompensatingTransaction() {
    }

    /** Runs steps in order and restores earlier steps in reverse order on failure. */
    public static void run(final List<Step> steps) {
        final Deque<Step> completed = new ArrayDeque<>();
        for (final Step step : steps) {
            try {
                step.action().run();
                // The step is pushed only after its action returns, so the step that failed has no
                // compensation run.
                completed.push(step);
            } catch (final RuntimeException exception) {
                // A pushed ArrayDeque iterates from the most recent entry, so if A and B succeed
                // and C fails, B is compensated before A.
                for (final Step done : completed) {
                    try {
                        done.compensation().run();
                    } catch (final RuntimeException compensationFailure) {
                        // Recording the failure and going on makes sure every earlier step still
                        // gets its compensation attempt.
                        exception.addSuppressed(compensationFailure);
                    }
                }
                throw exception;
            }
        }
    }
}
