/*
 * Rate-limits diagnostic reports for each owner and category pair. shouldReport compares the clock
 * with the last accepted time for that pair and records a new time only when it accepts. Entries
 * stay in the map until clear() empties it; after that, every pair is accepted again on its next
 * call.
 */
package tr.pelrodor.vanillaCables.application.feedback;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Tracks the most recent accepted report time for every owner-category pair. */
public final class DiagnosticRateLimiter {

    private final Duration interval;
    private final Clock clock;
    private final Map<Key, Instant> lastReports = new HashMap<>();

    /**
     * A zero interval is allowed and accepts every call as long as the clock does not go
     * backwards.
     */
    public DiagnosticRateLimiter(Duration interval, Clock clock) {
        if (interval.isNegative()) {
            throw new IllegalArgumentException("interval must not be negative");
        }
        this.interval = interval;
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    public DiagnosticRateLimiter(Duration interval) {
        this(interval, Clock.systemUTC());
    }

    /** Records an acceptance only when the interval boundary has elapsed. */
    public boolean shouldReport(String owner, String category) {
        Key key = new Key(owner, category);
        Instant now = clock.instant();
        Instant previous = lastReports.get(key);
        // A rejection leaves the stored time unchanged, so the window runs from the last
        // acceptance. With a 5 s interval and an acceptance at 10 s, a call at 14 s is refused and
        // a call at exactly 15 s is accepted.
        if (previous != null && now.isBefore(previous.plus(interval))) {
            return false;
        }
        lastReports.put(key, now);
        return true;
    }

    public void clear() {
        lastReports.clear();
    }

    private record Key(String owner, String category) {
        private Key {
            Objects.requireNonNull(owner, "owner");
            Objects.requireNonNull(category, "category");
        }
    }
}
