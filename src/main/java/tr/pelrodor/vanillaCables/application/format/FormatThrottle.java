/*
 * Throttles work per key. request, requestImmediate, wake and complete each return a Decision that
 * tells the caller to start work with a value, schedule a wake at a given time, or do nothing.
 * Each key's State keeps at most one pending value, always the newest, plus flags for in-flight
 * work and an outstanding wake. Callers must report each START through complete and call wake once
 * the scheduled time arrives. Otherwise the key stays in flight, or its pending value waits until
 * the next call.
 */
package tr.pelrodor.vanillaCables.application.format;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Coalesces format requests without overlapping work or exceeding the interval. */
public final class FormatThrottle<K, V> {
    private final Map<K, State<V>> states = new HashMap<>();

    public Decision<V> request(K key, V value, long nowNanos, long intervalNanos) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(value, "value");
        validateInterval(intervalNanos);

        State<V> state = states.computeIfAbsent(key, ignored -> new State<>());
        // While work runs or the interval has not passed, the value replaces any older pending one
        // instead of starting.
        if (state.inFlight || nowNanos < state.nextAllowedNanos) {
            state.pending = value;
            // Only one wake is scheduled per key. If work is in flight but the interval has
            // already passed, no wake is needed, because complete will start the pending value
            // directly.
            if (!state.wakeScheduled && (!state.inFlight || nowNanos < state.nextAllowedNanos)) {
                state.wakeScheduled = true;
                return Decision.schedule(state.nextAllowedNanos);
            }
            return Decision.none();
        }
        return start(state, value, nowNanos, intervalNanos);
    }

    /** Starts immediately, ignoring the interval, unless work is already in flight. */
    public Decision<V> requestImmediate(K key, V value, long nowNanos, long intervalNanos) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(value, "value");
        validateInterval(intervalNanos);

        State<V> state = states.computeIfAbsent(key, ignored -> new State<>());
        if (state.inFlight) {
            state.pending = value;
            // The flag makes complete start the pending value without waiting for the interval. A
            // later request() replaces the value but keeps the flag.
            state.pendingImmediate = true;
            return Decision.none();
        }
        return start(state, value, nowNanos, intervalNanos);
    }

    /** Consumes the scheduled wake and starts the newest retained request when allowed. */
    public Decision<V> wake(K key, long nowNanos, long intervalNanos) {
        Objects.requireNonNull(key, "key");
        validateInterval(intervalNanos);

        State<V> state = states.get(key);
        if (state == null) {
            return Decision.none();
        }
        // The wake being handled is cleared first so a fresh one can be scheduled below. If work
        // is still in flight, complete takes over the pending value.
        state.wakeScheduled = false;
        if (state.pending == null || state.inFlight) {
            return Decision.none();
        }
        if (nowNanos < state.nextAllowedNanos) {
            state.wakeScheduled = true;
            return Decision.schedule(state.nextAllowedNanos);
        }
        return start(state, state.pending, nowNanos, intervalNanos);
    }

    public Decision<V> complete(K key, long nowNanos, long intervalNanos) {
        Objects.requireNonNull(key, "key");
        validateInterval(intervalNanos);
        State<V> state = states.get(key);
        if (state == null) {
            return Decision.none();
        }

        state.inFlight = false;
        if (state.pending == null) {
            return Decision.none();
        }
        // An immediate request starts regardless of nextAllowedNanos.
        if (state.pendingImmediate) {
            return start(state, state.pending, nowNanos, intervalNanos);
        }
        if (nowNanos >= state.nextAllowedNanos) {
            return start(state, state.pending, nowNanos, intervalNanos);
        }
        // If a wake is already outstanding, that wake will start the pending value, so no second
        // one is scheduled.
        if (!state.wakeScheduled) {
            state.wakeScheduled = true;
            return Decision.schedule(state.nextAllowedNanos);
        }
        return Decision.none();
    }

    /** Drops every in-flight, pending, and timing state. */
    public void clear() {
        states.clear();
    }

    private Decision<V> start(State<V> state, V value, long nowNanos, long intervalNanos) {
        state.inFlight = true;
        state.pending = null;
        state.pendingImmediate = false;
        state.wakeScheduled = false;
        // For example, now 1_000 and interval 500 give 1_500. Near Long.MAX_VALUE the sum
        // saturates instead of overflowing.
        state.nextAllowedNanos = saturatedAdd(nowNanos, intervalNanos);
        purgeExpired(nowNanos);
        return Decision.start(value);
    }

    /** Keeps throttle memory bounded without losing any pending, scheduled, or in-flight work. */
    private void purgeExpired(long nowNanos) {
        // Purging starts only above 1,024 keys, and it removes only idle states whose interval has
        // passed. At any later time at or after nowNanos, such a state decides the same way as a
        // fresh one, so dropping it changes no later decision.
        if (states.size() <= 1_024) {
            return;
        }
        states.entrySet().removeIf(entry -> {
            State<V> state = entry.getValue();
            return !state.inFlight
                && state.pending == null
                && !state.wakeScheduled
                && state.nextAllowedNanos <= nowNanos;
        });
    }

    private static void validateInterval(long intervalNanos) {
        if (intervalNanos < 0) {
            throw new IllegalArgumentException("intervalNanos must be non-negative");
        }
    }

    private static long saturatedAdd(long value, long added) {
        try {
            return Math.addExact(value, added);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    private static final class State<V> {
        /**
         * Starting at Long.MIN_VALUE lets the first request for a key pass the time check at any
         * clock value.
         */
        private long nextAllowedNanos = Long.MIN_VALUE;
        private boolean inFlight;
        private boolean wakeScheduled;
        private boolean pendingImmediate;
        private V pending;
    }

    public enum Action {
        START,
        SCHEDULE,
        NONE
    }

    public record Decision<V>(Action action, V value, long wakeAtNanos) {
        public Decision {
            Objects.requireNonNull(action, "action");
            if (action == Action.START && value == null) {
                throw new IllegalArgumentException("START requires a value");
            }
        }

        /**
         * START and NONE carry Long.MIN_VALUE as wakeAtNanos; only SCHEDULE sets a meaningful
         * time.
         */
        private static <V> Decision<V> start(V value) {
            return new Decision<>(Action.START, value, Long.MIN_VALUE);
        }

        private static <V> Decision<V> schedule(long wakeAtNanos) {
            return new Decision<>(Action.SCHEDULE, null, wakeAtNanos);
        }

        private static <V> Decision<V> none() {
            return new Decision<>(Action.NONE, null, Long.MIN_VALUE);
        }
    }
}
