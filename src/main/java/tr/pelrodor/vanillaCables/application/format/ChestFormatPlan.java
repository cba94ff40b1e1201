/*
 * Describes a target chest layout and validates it on construction. Each RowLayout checks its
 * section count against its kind, and each Section and Placement checks its own fields. The plan
 * then checks row indices and target slots against the chest size. Rows need not cover every row
 * or be sorted by index, but their kinds must never step back in RowKind order.
 */
package tr.pelrodor.vanillaCables.application.format;

import java.util.List;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.SerializedItem;

/** Validated target layout: rows in canonical kind order and unique target slots. */
public record ChestFormatPlan(
    Style style,
    int inventorySize,
    List<RowLayout> rows,
    List<Placement> placements
) {
    public enum Style {
        FULL_ITEM_TYPE,
        MIXED_ITEM_TYPE,
        MIXED_QUARTER,
        BEST_EFFORT,
        MIXED_FAMILY
    }

    public enum RowKind {
        FULL,
        HALF,
        QUARTER,
        UNGROUPED
    }

    public ChestFormatPlan {
        Objects.requireNonNull(style, "style");
        if (inventorySize != 27 && inventorySize != 54) {
            throw new IllegalArgumentException("Invalid chest size");
        }
        rows = List.copyOf(Objects.requireNonNull(rows, "rows"));
        placements = List.copyOf(Objects.requireNonNull(placements, "placements"));

        // A 27-slot chest has 3 rows and a 54-slot chest has 6. Row indices start at 0, and
        // RowLayout already rejects negative ones.
        int rowCount = inventorySize / 9;
        boolean[] usedRows = new boolean[rowCount];
        int lastKindOrder = -1;
        for (RowLayout row : rows) {
            if (row.row() >= rowCount || usedRows[row.row()]) {
                throw new IllegalArgumentException("Duplicate or invalid target row");
            }
            // The order check uses enum ordinals, so reordering the RowKind constants changes
            // which plans pass. For example, kinds FULL, QUARTER, HALF fail because HALF (1)
            // follows QUARTER (2).
            int order = row.kind().ordinal();
            if (order < lastKindOrder) {
                throw new IllegalArgumentException("Rows must be ordered full, half, quarter, then ungrouped");
            }
            lastKindOrder = order;
            usedRows[row.row()] = true;
        }

        boolean[] usedSlots = new boolean[inventorySize];
        for (Placement placement : placements) {
            // Placement already rejects negative slots, so only the upper bound and repeats are
            // checked here; slot 27 in a 27-slot plan fails.
            if (placement.slot() >= inventorySize || usedSlots[placement.slot()]) {
                throw new IllegalArgumentException("Duplicate or invalid target slot");
            }
            usedSlots[placement.slot()] = true;
        }
    }

    public record RowLayout(int row, RowKind kind, List<Section> sections) {
        public RowLayout {
            if (row < 0) {
                throw new IllegalArgumentException("row must be non-negative");
            }
            Objects.requireNonNull(kind, "kind");
            sections = List.copyOf(Objects.requireNonNull(sections, "sections"));
            // FULL and UNGROUPED rows take exactly one section, HALF takes exactly two, and
            // QUARTER takes three or four. Only QUARTER has a range, so its message reads "QUARTER
            // row requires 3 to 4 sections".
            int minimum = switch (kind) {
                case FULL, UNGROUPED -> 1;
                case HALF -> 2;
                case QUARTER -> 3;
            };
            int maximum = kind == RowKind.QUARTER ? 4 : minimum;
            if (sections.size() < minimum || sections.size() > maximum) {
                throw new IllegalArgumentException(kind + " row requires " +
                    (minimum == maximum ? minimum : minimum + " to " + maximum) + " sections");
            }
        }
    }

    public record Section(String key, boolean familyBased, int compactedStackCount) {
        public Section {
            if (key == null || key.isBlank() || compactedStackCount < 1) {
                throw new IllegalArgumentException("Invalid section");
            }
        }
    }

    public record Placement(int slot, SerializedItem exactIdentity, int amount) {
        public Placement {
            // The upper slot bound depends on the chest size, so the enclosing plan checks it.
            if (slot < 0 || amount < 1) {
                throw new IllegalArgumentException("Invalid placement");
            }
            Objects.requireNonNull(exactIdentity, "exactIdentity");
        }
    }
}
