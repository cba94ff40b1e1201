package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

/**
 * Keeps up to a fixed number of samples per key and reuses the value of the first sample that the
 * predicate (sample, query) accepts. A full key drops its oldest sample for the new one.
 */
public final class SimilarityCache<K, Q, V> {
    /** A query kept for comparison, with the value computed for it. */
    public record Sample<Q, V>(Q sample, V value) {
        public Sample {
            Objects.requireNonNull(sample, "sample");
            Objects.requireNonNull(value, "value");
        }
    }

    private final int maxSamplesPerKey;
    private final BiPredicate<Q, Q> similar;
    private final Map<K, Deque<Sample<Q, V>>> samples = new HashMap<>();

    public SimilarityCache(int maxSamplesPerKey, BiPredicate<Q, Q> similar) {
        if (maxSamplesPerKey < 1) {
            throw new IllegalArgumentException("At least one sample per key is needed");
        }
        this.maxSamplesPerKey = maxSamplesPerKey;
        this.similar = Objects.requireNonNull(similar, "similar");
    }

    /**
     * The value of a matching sample, or the value of a new sample from the supplier, which is
     * then kept. Synchronized like the concurrent maps of the caches beside it.
     */
    public synchronized V get(K key, Q query, Supplier<Sample<Q, V>> supplier) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(query, "query");
        Deque<Sample<Q, V>> known = samples.computeIfAbsent(key, ignored -> new ArrayDeque<>());
        for (Sample<Q, V> sample : known) {
            if (similar.test(sample.sample(), query)) {
                return sample.value();
            }
        }
        Sample<Q, V> created = Objects.requireNonNull(supplier.get(), "supplied sample");
        if (known.size() >= maxSamplesPerKey) {
            known.removeFirst();
        }
        known.addLast(created);
        return created.value();
    }
}
