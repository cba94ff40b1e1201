/*
 * Sets the source slot's new contents after a cancelled move by building a remainder from a
 * snapshot with the amount left. The item type is generic, so the caller supplies both how to
 * build the remainder and where to put it.
 */
package tr.pelrodor.vanillaCables.ui;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/// Writes the remaining source amount back after a cancelled inventory move.
public final class CancelledInventoryMutation {

    private CancelledInventoryMutation() { }

    public static <T> void consume(T snapshot, int sourceAmount, int moved,
            BiFunction<T, Integer, T> remainderFactory, Consumer<T> sourceSetter) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(remainderFactory, "remainderFactory");
        Objects.requireNonNull(sourceSetter, "sourceSetter");
        // For example, a source of 16 with 10 moved gives a remainder of 6; moving all 16 passes 0
        // to the factory, which decides what an empty remainder is.
        if (sourceAmount < 1 || moved < 0 || moved > sourceAmount) {
            throw new IllegalArgumentException("moved must fit within the source amount");
        }
        sourceSetter.accept(remainderFactory.apply(snapshot, sourceAmount - moved));
    }
}
