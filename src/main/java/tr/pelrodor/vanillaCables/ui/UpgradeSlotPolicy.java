/*
 * Stateless checks for the upgrade slot. One says which actions are handled explicitly, and the
 * other computes how many offered items fit under the cap.
 */
package tr.pelrodor.vanillaCables.ui;

import java.util.Objects;
import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// Decides which upgrade slot actions are handled and how many items an insertion moves.
public final class UpgradeSlotPolicy {

    public enum Action {
        LEFT, RIGHT, SHIFT, HOTBAR_SWAP, OFFHAND_SWAP, DRAG,
        COLLECT_TO_CURSOR, CLOSE, DISCONNECT
    }

    public record Insertion(int moved, boolean accepted) { }

    private UpgradeSlotPolicy() { }

    /**
     * Collect-to-cursor is the only action not handled explicitly.
     */
    public static boolean explicitlyHandled(Action action) {
        Objects.requireNonNull(action, "action");
        return action != Action.COLLECT_TO_CURSOR;
    }

    public static Insertion insertion(LogicalItemId expected, Optional<LogicalItemId> offered,
            int installed, int offeredAmount, int cap, boolean sameCompleteItemData) {
        Objects.requireNonNull(expected, "expected");
        Objects.requireNonNull(offered, "offered");
        // Rejected with nothing moved: a missing or different item, a negative installed count, an
        // offer below 1, a cap already exceeded, or a stack that does not match the installed
        // items' data.
        if (offered.filter(expected::equals).isEmpty() || installed < 0 || offeredAmount < 1
                || cap < installed || (installed > 0 && !sameCompleteItemData)) {
            return new Insertion(0, false);
        }
        // For example, 3 installed under cap 5 with 4 offered moves 2 and is accepted; 5 installed
        // under cap 5 moves 0 and is not accepted.
        int moved = Math.min(offeredAmount, cap - installed);
        return new Insertion(moved, moved > 0);
    }
}
