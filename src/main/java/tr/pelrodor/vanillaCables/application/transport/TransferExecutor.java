/*
 * Applies one planned move to live inventories through the SourceSlots and Destination callbacks.
 * execute re-reads the source slot and returns a skip with a reason if the slot is empty or holds
 * a different item. Otherwise it inserts up to the smaller of the planned and live counts,
 * retracts any surplus and shrinks the source by what was inserted. Because the destination is
 * filled before the source shrinks, a failing shrink retracts the insertion and rethrows.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.Objects;
import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.SerializedItem;

/**
 * Re-checks a planned move against the live source slot before transferring items.
 */
public final class TransferExecutor {

    public record StackView(SerializedItem identity, int amount) {

        public StackView {
            Objects.requireNonNull(identity, "identity");
            if (amount < 1) {
                throw new IllegalArgumentException("A live stack holds at least one item");
            }
        }
    }

    public interface SourceSlots {
        Optional<StackView> stackAt(int slot);

        void shrink(int slot, int amount);
    }

    public interface Destination {
        /**
         * Returns how many items the destination took; execute treats zero or less as nothing
         * accepted and retracts anything above the request.
         */
        int insert(int amount);

        void retract(int amount);
    }

    /**
     * moved is zero exactly when skipReason is present, as the two factories build them.
     */
    public record MoveResult(int moved, Optional<String> skipReason) {

        static MoveResult moved(int amount) {
            return new MoveResult(amount, Optional.empty());
        }

        static MoveResult skipped(String reason) {
            return new MoveResult(0, Optional.of(reason));
        }
    }

    private TransferExecutor() {
    }

    public static MoveResult execute(
            PlannedMove move,
            SourceSlots source,
            Destination destination) {
        Objects.requireNonNull(move, "move");
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(destination, "destination");

        Optional<StackView> live = source.stackAt(move.sourceSlot());
        if (live.isEmpty()) {
            return MoveResult.skipped("source slot is empty");
        }
        if (!live.get().identity().equals(move.identity())) {
            return MoveResult.skipped("source slot holds a different item");
        }

        // The live stack may have shrunk since planning. Example: a plan of 16 against a live
        // stack of 10 requests 10.
        int requested = Math.min(move.amount(), live.get().amount());
        int inserted = destination.insert(requested);
        if (inserted <= 0) {
            return MoveResult.skipped("destination accepted nothing");
        }
        // If the destination reports more than was asked, the excess is retracted so the source is
        // never shrunk by more than the request.
        if (inserted > requested) {
            destination.retract(inserted - requested);
            inserted = requested;
        }

        try {
            source.shrink(move.sourceSlot(), inserted);
        } catch (RuntimeException failure) {
            // Undo the insertion so a failed shrink does not duplicate items.
            destination.retract(inserted);
            throw failure;
        }
        return MoveResult.moved(inserted);
    }
}
