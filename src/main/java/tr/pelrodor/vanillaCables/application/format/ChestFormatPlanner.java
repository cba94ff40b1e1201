/*
 * Plans how to rearrange a chest's contents into rows of nine slots, so that each item type, or
 * each family of related types, sits in its own section. Stacks are first totalled per exact
 * identity and then split into full stacks per item type, and each type starts as its own group.
 * The planner tries each stage in turn and moves on only when one fails. First it fits the groups
 * as they are, then after a bounded best-first search over family merges, then after greedy
 * merges, and last it spills leftover tails into ungrouped rows. Each stage yields RowSpec lists,
 * which toPlan turns into slot placements and a style label.
 */
package tr.pelrodor.vanillaCables.application.format;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.stream.Collectors;

import tr.pelrodor.vanillaCables.domain.SerializedItem;

public final class ChestFormatPlanner {
    /**
     * With more types than this, the exact merge search is skipped and greedy merging runs
     * instead.
     */
    private static final int EXACT_SEARCH_TYPE_LIMIT = 20;
    /**
     * Caps how many states each best-first search (family merges and tail ungrouping) pops before
     * it gives up.
     */
    private static final int EXACT_SEARCH_STATE_LIMIT = 25_000;

    private ChestFormatPlanner() {
    }

    /**
     * Every return path wraps a plan, so the Optional is never empty; failures surface as
     * exceptions from the later stages instead.
     */
    public static Optional<ChestFormatPlan> plan(ChestFormatSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        List<TypeUnit> types = compact(snapshot.stacks());
        // A chest with no stacks gets a plan with no rows and no placements.
        if (types.isEmpty()) {
            return Optional.of(new ChestFormatPlan(ChestFormatPlan.Style.FULL_ITEM_TYPE, snapshot.size(), List.of(), List.of()));
        }

        // Only whole nine-slot rows count, so a size of 27 gives 3 rows and any remainder slots
        // are ignored.
        int availableRows = snapshot.size() / 9;
        List<Group> itemGroups = types.stream().map(Group::of).toList();
        // The first attempt keeps every type in its own group and uses only full, half and quarter
        // rows.
        Optional<List<RowSpec>> itemLayout = pack(itemGroups, availableRows, snapshot.familyMembershipSizes());
        if (itemLayout.isPresent()) {
            return Optional.of(toPlan(snapshot.size(), itemLayout.get(), snapshot.familyMembershipSizes()));
        }

        // The exact search expands every mergeable pair of every state it pops, so it only runs
        // for at most 20 types.
        Optional<List<RowSpec>> familyLayout = types.size() <= EXACT_SEARCH_TYPE_LIMIT
                ? exactFamilyLayout(itemGroups, availableRows, snapshot.familyMembershipSizes())
                : Optional.empty();
        if (familyLayout.isPresent()) {
            return Optional.of(toPlan(snapshot.size(), familyLayout.get(), snapshot.familyMembershipSizes()));
        }

        GreedyPacking greedy = greedyFamilyLayout(itemGroups, availableRows, snapshot.familyMembershipSizes());
        // When greedy merging still fails to fit, the groups it reached are handed on, so the
        // best-effort stage keeps those merges.
        List<RowSpec> rows = greedy.layout().orElseGet(() -> bestEffortLayout(greedy.groups(), availableRows, snapshot.familyMembershipSizes()));
        return Optional.of(toPlan(snapshot.size(), rows, snapshot.familyMembershipSizes()));
    }

    /**
     * Best-first search over ways of merging groups that share a family. States rank by fewest
     * types drawn into families, then fewest half rows, then a lower bound on rows, then the
     * summed narrowest family sizes, then the number of family groups, and last the signature,
     * which gives a total, deterministic order. The first popped state that packs wins. Visited
     * signatures stop the same partition, reached by a different merge order, from being queued
     * twice.
     */
    private static Optional<List<RowSpec>> exactFamilyLayout(
            List<Group> initial,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        Comparator<SearchState> order = Comparator.comparingInt(SearchState::familyParticipants)
                .thenComparingInt(SearchState::halfRowsNeeded)
                .thenComparingInt(SearchState::minimumRows)
                .thenComparingInt(SearchState::familyBreadth)
                .thenComparingInt(SearchState::familyGroups)
                .thenComparing(SearchState::signature);
        PriorityQueue<SearchState> pending = new PriorityQueue<>(order);
        Set<String> visited = new HashSet<>();
        SearchState first = SearchState.of(initial, availableRows, familySizes);
        pending.add(first);
        visited.add(first.signature());

        int explored = 0;
        // The counter only advances while states remain, so at most 25,000 states are packed
        // before the search returns empty.
        while (!pending.isEmpty() && explored++ < EXACT_SEARCH_STATE_LIMIT) {
            SearchState state = pending.remove();
            Optional<List<RowSpec>> fit = pack(state.groups(), availableRows, familySizes);
            if (fit.isPresent()) {
                return fit;
            }

            List<Group> groups = state.groups();
            for (int left = 0; left < groups.size(); left++) {
                for (int right = left + 1; right < groups.size(); right++) {
                    Optional<Group> merged = merge(groups.get(left), groups.get(right));
                    if (merged.isEmpty()) {
                        continue;
                    }

                    List<Group> changed = new ArrayList<>(groups);
                    // The right index is the larger one, so removing it first leaves the left
                    // index pointing at the same group.
                    changed.remove(right);
                    changed.remove(left);
                    changed.add(merged.get());
                    changed.sort(Comparator.comparing(Group::signature));
                    SearchState candidate = SearchState.of(changed, availableRows, familySizes);
                    if (visited.add(candidate.signature())) {
                        pending.add(candidate);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Repeatedly applies the single best merge until the groups pack or no two groups share a
     * family. Each merge removes one group, so the loop always ends. The result carries the last
     * group list whether or not a layout was found.
     */
    private static GreedyPacking greedyFamilyLayout(
            List<Group> initial,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        List<Group> groups = new ArrayList<>(initial);
        while (true) {
            Optional<List<RowSpec>> fit = pack(groups, availableRows, familySizes);
            if (fit.isPresent()) {
                return new GreedyPacking(fit, List.copyOf(groups));
            }

            int currentRows = minimumRows(groups);
            MergeChoice best = null;
            for (int left = 0; left < groups.size(); left++) {
                for (int right = left + 1; right < groups.size(); right++) {
                    Optional<Group> merged = merge(groups.get(left), groups.get(right));
                    if (merged.isEmpty()) {
                        continue;
                    }
                    List<Group> changed = new ArrayList<>(groups);
                    changed.remove(right);
                    changed.remove(left);
                    changed.add(merged.get());
                    // Compares the row lower bound before and after the merge. For example,
                    // merging groups of 4 and 5 stacks turns a medium tail and a large tail (2
                    // rows) into one complete row, a reduction of 1.
                    int reduction = currentRows - minimumRows(changed);
                    // Merging two single types raises participants by 2, folding a single type
                    // into an existing family raises it by 1, and joining two families raises it
                    // by 0.
                    int participationIncrease = familyParticipants(changed) - familyParticipants(groups);
                    MergeChoice choice = new MergeChoice(
                            left,
                            right,
                            merged.get(),
                            reduction,
                            participationIncrease,
                            narrowestFamilySize(merged.get(), familySizes)
                    );
                    // The best choice has the largest row reduction, then the smallest
                    // participation increase, then the largest merged stack count, then the
                    // narrowest family, and last the lowest signature.
                    if (best == null || MergeChoice.ORDER.compare(choice, best) < 0) {
                        best = choice;
                    }
                }
            }
            if (best == null) {
                return new GreedyPacking(Optional.empty(), List.copyOf(groups));
            }

            // Index-based removal: right goes first so the left index is still valid.
            groups.remove(best.right());
            groups.remove(best.left());
            groups.add(best.merged());
            groups.sort(Comparator.comparing(Group::signature));
        }
    }

    /**
     * Last resort: moves whole tails out of their groups into raw UNGROUPED rows until everything
     * fits. Each tail is one bit of a long mask, so more than 63 tails are rejected. A best-first
     * search disturbs as few stacks as it can. If it hits the state limit, a greedy pass adds one
     * tail at a time instead.
     */
    private static List<RowSpec> bestEffortLayout(
            List<Group> groups,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        List<Group> tails = groups.stream()
                .filter(group -> group.tailStackCount() > 0)
                .sorted(Comparator.comparing(group -> group.displayKey(familySizes)))
                .toList();
        if (tails.size() > 63) {
            throw new IllegalStateException("Chest contains too many formatting tails");
        }

        // Prefers ungrouping the fewest stacks, then the fewest tails, then fewer rows; comparing
        // masks unsigned makes the order total.
        Comparator<UngroupState> order = Comparator.comparingInt(UngroupState::ungroupedStacks)
                .thenComparingInt(state -> Long.bitCount(state.mask()))
                .thenComparingInt(UngroupState::rowsNeeded)
                .thenComparing((left, right) -> Long.compareUnsigned(left.mask(), right.mask()));
        PriorityQueue<UngroupState> pending = new PriorityQueue<>(order);
        Set<Long> visited = new HashSet<>();
        UngroupState first = ungroupState(groups, tails, 0L);
        pending.add(first);
        visited.add(0L);

        int explored = 0;
        while (!pending.isEmpty() && explored++ < EXACT_SEARCH_STATE_LIMIT) {
            UngroupState state = pending.remove();
            // A child mask always ungroups more stacks than its parent, so within the state limit
            // the first fitting state popped has the fewest ungrouped stacks of any fitting mask.
            if (state.rowsNeeded() <= availableRows) {
                return buildBestEffortRows(groups, tails, state.mask(), availableRows, familySizes);
            }
            for (int tail = 0; tail < tails.size(); tail++) {
                long bit = 1L << tail;
                if ((state.mask() & bit) != 0) {
                    continue;
                }
                long changed = state.mask() | bit;
                if (visited.add(changed)) {
                    pending.add(ungroupState(groups, tails, changed));
                }
            }
        }

        // Fallback once the search limit is hit: grows the mask from empty, each step adding the
        // tail that gives the fewest rows.
        long mask = 0L;
        Comparator<UngroupState> greedyOrder = Comparator.comparingInt(UngroupState::rowsNeeded)
                .thenComparingInt(UngroupState::ungroupedStacks)
                .thenComparingInt(state -> Long.bitCount(state.mask()))
                .thenComparing((left, right) -> Long.compareUnsigned(left.mask(), right.mask()));
        while (rowsNeeded(groups, tails, mask) > availableRows) {
            UngroupState best = null;
            for (int tail = 0; tail < tails.size(); tail++) {
                long bit = 1L << tail;
                if ((mask & bit) != 0) {
                    continue;
                }
                UngroupState candidate = ungroupState(groups, tails, mask | bit);
                if (best == null || greedyOrder.compare(candidate, best) < 0) {
                    best = candidate;
                }
            }
            // best is null only when every tail is already ungrouped and the rows still exceed the
            // chest.
            if (best == null) {
                throw new IllegalStateException("Could not produce a best-effort layout");
            }
            mask = best.mask();
        }
        return buildBestEffortRows(groups, tails, mask, availableRows, familySizes);
    }

    private static UngroupState ungroupState(List<Group> groups, List<Group> tails, long mask) {
        int ungroupedStacks = 0;
        for (int tail = 0; tail < tails.size(); tail++) {
            if ((mask & (1L << tail)) != 0) {
                ungroupedStacks += tails.get(tail).tailStackCount();
            }
        }
        return new UngroupState(mask, ungroupedStacks, rowsNeeded(groups, tails, mask));
    }

    /**
     * Estimates rows for a mask. It adds each group's complete nine-stack rows, one row per kept
     * tail over four stacks, the fewest half or quarter rows for kept tails of up to four, and
     * ungrouped tail stacks packed nine per row. For example, ungrouped tails of 4 and 7 stacks
     * give (11 + 8) / 9 = 2 raw rows.
     */
    private static int rowsNeeded(List<Group> groups, List<Group> tails, long mask) {
        int completeRows = groups.stream().mapToInt(group -> group.stackCount() / 9).sum();
        int large = 0;
        int medium = 0;
        int tiny = 0;
        int ungroupedStacks = 0;
        for (int tail = 0; tail < tails.size(); tail++) {
            int stackCount = tails.get(tail).tailStackCount();
            if ((mask & (1L << tail)) != 0) {
                ungroupedStacks += stackCount;
            } else if (stackCount > 4) {
                large++;
            } else if (stackCount > 2) {
                medium++;
            } else {
                tiny++;
            }
        }
        int rawRows = (ungroupedStacks + 8) / 9;
        return completeRows + large + minimumCompressedTailRows(medium, tiny) + rawRows;
    }

    /**
     * Builds rows for a chosen mask. Kept tails must fit in the rows left over after complete rows
     * and raw rows, and packTails failing to fit them throws.
     */
    private static List<RowSpec> buildBestEffortRows(
            List<Group> groups,
            List<Group> tails,
            long mask,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        List<Group> ungrouped = new ArrayList<>();
        List<Group> groupedTails = new ArrayList<>();
        int ungroupedStackCount = 0;
        for (int tail = 0; tail < tails.size(); tail++) {
            Group group = tails.get(tail);
            if ((mask & (1L << tail)) != 0) {
                ungrouped.add(group);
                ungroupedStackCount += group.tailStackCount();
            } else {
                groupedTails.add(group);
            }
        }

        int completeRows = groups.stream().mapToInt(group -> group.stackCount() / 9).sum();
        int rawRows = (ungroupedStackCount + 8) / 9;
        // For example, 5 rows with 2 complete rows and 10 ungrouped stacks (2 raw rows) leave a
        // budget of 1 row for kept tails.
        int groupedTailBudget = availableRows - completeRows - rawRows;
        TailPacking tailPacking = packTails(groupedTails, groupedTailBudget, familySizes)
                .orElseThrow(() -> new IllegalStateException(
                        "Best-effort grouped tails did not fit their calculated budget"
                ));

        // Tails that are compressed or ungrouped are excluded here so that fullRows does not also
        // give them their own tail row.
        Set<String> nonFullTails = new HashSet<>(tailPacking.nonFullSignatures());
        nonFullTails.addAll(signatures(ungrouped));
        List<RowSpec> rows = new ArrayList<>(fullRows(groups, nonFullTails, familySizes));
        rows.addAll(tailPacking.compressedRows());

        // Skipping the group's complete-row stacks leaves only its tail stacks, in the same order
        // that tail sections use.
        List<CompactedStack> rawStacks = ungrouped.stream()
                .sorted(ungroupedGroupOrder(familySizes))
                .flatMap(group -> orderedStacks(group).stream().skip(group.stackCount() - group.tailStackCount()))
                .toList();
        // Raw stacks from different groups share rows, nine per row, and the last row may be
        // shorter.
        for (int firstStack = 0; firstStack < rawStacks.size(); firstStack += 9) {
            rows.add(RowSpec.ungrouped(rawStacks.subList(
                    firstStack,
                    Math.min(rawStacks.size(), firstStack + 9)
            )));
        }
        if (rows.size() > availableRows) {
            throw new IllegalStateException("Best-effort layout exceeded chest rows");
        }
        return List.copyOf(rows);
    }

    /**
     * Family-based groups come first, ordered by their chosen family name, then single types by
     * item key; the signature breaks ties.
     */
    private static Comparator<Group> ungroupedGroupOrder(Map<String, Integer> familySizes) {
        return Comparator
                .comparingInt((Group group) -> group.familyBased() ? 0 : 1)
                .thenComparing(group -> group.familyBased()
                        ? bestFamily(group.sharedFamilies(), familySizes)
                        : group.units().getFirst().key())
                .thenComparing(Group::signature);
    }

    /**
     * Fits kept tails into a row budget; without compression each tail needs a row of its own. It
     * first tries half rows alone, taking the smallest tails. Failing that, it searches
     * quarter-row counts as packWithQuarters does, but counts one row per tail rather than full
     * rows. An empty result means no combination fits.
     */
    private static Optional<TailPacking> packTails(
            List<Group> groups,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        // With enough rows, every tail keeps its own full row and nothing is compressed.
        if (groups.size() <= availableRows) {
            return Optional.of(new TailPacking(Set.of(), List.of()));
        }

        // Each half row puts two tails in one row and saves one. For example, 7 tails in a budget
        // of 5 need 2 half rows holding 4 tails.
        int neededHalfRows = groups.size() - availableRows;
        List<Group> halfEligible = groups.stream()
                .filter(group -> group.tailStackCount() <= 4)
                .sorted(Comparator.comparingInt(Group::tailStackCount)
                        .thenComparing(group -> group.displayKey(familySizes)))
                .toList();
        if (halfEligible.size() >= neededHalfRows * 2) {
            List<Group> halves = halfEligible.stream().limit((long) neededHalfRows * 2).toList();
            return Optional.of(new TailPacking(signatures(halves), halfRows(halves, familySizes)));
        }

        List<Group> tiny = groups.stream()
                .filter(group -> group.tailStackCount() <= 2)
                .sorted(Comparator.comparingInt(Group::tailStackCount)
                        .thenComparing(group -> group.displayKey(familySizes)))
                .toList();
        QuarterChoice best = null;
        for (int quarterRows = 1; quarterRows <= tiny.size() / 3; quarterRows++) {
            for (int quarterSections = quarterRows * 3;
                    quarterSections <= Math.min(tiny.size(), quarterRows * 4);
                    quarterSections++) {
                List<Group> quarters = tiny.subList(0, quarterSections);
                Set<String> quarterSignatures = signatures(quarters);
                List<Group> remainingHalfEligible = groups.stream()
                        .filter(group -> !quarterSignatures.contains(group.signature()))
                        .filter(group -> group.tailStackCount() <= 4)
                        .sorted(Comparator.comparingInt(Group::tailStackCount)
                                .thenComparing(group -> group.displayKey(familySizes)))
                        .toList();
                // s tails in q quarter rows replace s rows with q. For example, 7 tails in 2
                // quarter rows save 5 rows.
                int rowsBeforeHalving = groups.size() - quarterSections + quarterRows;
                int halvesNeeded = Math.max(0, rowsBeforeHalving - availableRows);
                if (remainingHalfEligible.size() < halvesNeeded * 2) {
                    continue;
                }

                QuarterChoice candidate = new QuarterChoice(
                        quarterRows,
                        quarterSections,
                        halvesNeeded,
                        List.copyOf(quarters),
                        remainingHalfEligible.stream().limit((long) halvesNeeded * 2).toList()
                );
                if (best == null || QuarterChoice.ORDER.compare(candidate, best) < 0) {
                    best = candidate;
                }
            }
        }
        if (best == null) {
            return Optional.empty();
        }
        Set<String> nonFull = new HashSet<>(signatures(best.quarters()));
        nonFull.addAll(signatures(best.halves()));
        List<RowSpec> compressed = new ArrayList<>(halfRows(best.halves(), familySizes));
        compressed.addAll(quarterRows(best.quarters(), best.quarterRows(), familySizes));
        return Optional.of(new TailPacking(Set.copyOf(nonFull), List.copyOf(compressed)));
    }

    /**
     * Half rows are tried alone first, so quarter rows appear only when halves cannot make the
     * groups fit.
     */
    private static Optional<List<RowSpec>> pack(List<Group> groups, int availableRows, Map<String, Integer> familySizes) {
        Optional<List<RowSpec>> halfOnly = packHalfOnly(groups, availableRows, familySizes);
        if (halfOnly.isPresent()) {
            return halfOnly;
        }
        return packWithQuarters(groups, availableRows, familySizes);
    }

    /**
     * Fits groups without merging: each group takes ceil(stacks / 9) full rows, and when that
     * exceeds the chest, pairs of small tails share half rows. The smallest tails are taken first,
     * with ties broken by display key.
     */
    private static Optional<List<RowSpec>> packHalfOnly(
            List<Group> groups,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        int baselineRows = fullRowsRequired(groups);
        if (baselineRows <= availableRows) {
            return Optional.of(fullRows(groups, Set.of(), familySizes));
        }

        // For example, groups of 10, 3 and 2 stacks need 4 rows. With 3 available, one half row
        // pairs the 1-stack tail of the 10 with the 2-stack group.
        int halfRows = baselineRows - availableRows;
        // Tails of one to four stacks fit one half of a row, which is four slots on either side of
        // the centre slot.
        List<Group> small = groups.stream()
                .filter(group -> group.tailStackCount() >= 1 && group.tailStackCount() <= 4)
                .sorted(Comparator.comparingInt(Group::tailStackCount)
                        .thenComparing(group -> group.displayKey(familySizes)))
                .toList();
        if (small.size() < halfRows * 2) {
            return Optional.empty();
        }

        Set<String> halfSignatures = small.stream()
                .limit((long) halfRows * 2)
                .map(Group::signature)
                .collect(Collectors.toSet());
        List<Group> halves = small.stream().limit((long) halfRows * 2).toList();
        List<RowSpec> rows = new ArrayList<>(fullRows(groups, halfSignatures, familySizes));
        rows.addAll(halfRows(halves, familySizes));
        return Optional.of(List.copyOf(rows));
    }

    /**
     * Tries every count q of quarter rows and every count s of tiny tails (one or two stacks) they
     * hold, from 3q up to 4q. It then covers the remaining overflow with half rows. Quarter tails
     * are always the s smallest tiny tails. The candidate ranked first by QuarterChoice.ORDER is
     * built, and finding none means the groups don't fit.
     */
    private static Optional<List<RowSpec>> packWithQuarters(
            List<Group> groups,
            int availableRows,
            Map<String, Integer> familySizes
    ) {
        List<Group> tiny = groups.stream()
                .filter(group -> group.tailStackCount() >= 1 && group.tailStackCount() <= 2)
                .sorted(Comparator.comparingInt(Group::tailStackCount)
                        .thenComparing(group -> group.displayKey(familySizes)))
                .toList();
        QuarterChoice best = null;
        for (int quarterRows = 1; quarterRows <= tiny.size() / 3; quarterRows++) {
            int minimumQuarterSections = quarterRows * 3;
            int maximumQuarterSections = Math.min(tiny.size(), quarterRows * 4);
            for (int quarterSections = minimumQuarterSections;
                    quarterSections <= maximumQuarterSections;
                    quarterSections++) {
                List<Group> quarters = tiny.subList(0, quarterSections);
                Set<String> quarterSignatures = signatures(quarters);
                List<Group> halfEligible = groups.stream()
                        .filter(group -> !quarterSignatures.contains(group.signature()))
                        .filter(group -> group.tailStackCount() >= 1 && group.tailStackCount() <= 4)
                        .sorted(Comparator.comparingInt(Group::tailStackCount)
                                .thenComparing(group -> group.displayKey(familySizes)))
                        .toList();
                // For example, 9 full rows needed, with 7 tiny tails in 2 quarter rows, gives 9 -
                // 7 + 2 = 4 rows, so 3 available rows need 1 half row.
                int rowsBeforeHalving = fullRowsRequired(groups) - quarterSections + quarterRows;
                int neededHalfRows = Math.max(0, rowsBeforeHalving - availableRows);
                if (halfEligible.size() < neededHalfRows * 2) {
                    continue;
                }

                QuarterChoice candidate = new QuarterChoice(
                        quarterRows,
                        quarterSections,
                        neededHalfRows,
                        List.copyOf(quarters),
                        halfEligible.stream().limit((long) neededHalfRows * 2).toList()
                );
                if (best == null || QuarterChoice.ORDER.compare(candidate, best) < 0) {
                    best = candidate;
                }
            }
        }
        if (best == null) {
            return Optional.empty();
        }

        Set<String> compactedTails = new HashSet<>(signatures(best.quarters()));
        compactedTails.addAll(signatures(best.halves()));
        List<RowSpec> rows = new ArrayList<>(fullRows(groups, compactedTails, familySizes));
        rows.addAll(halfRows(best.halves(), familySizes));
        rows.addAll(quarterRows(best.quarters(), best.quarterRows(), familySizes));
        if (rows.size() > availableRows) {
            throw new IllegalStateException("Quarter packing exceeded available rows");
        }
        return Optional.of(List.copyOf(rows));
    }

    private static Set<String> signatures(List<Group> groups) {
        return groups.stream().map(Group::signature).collect(Collectors.toSet());
    }

    /**
     * Pairs consecutive tails into half rows, so the list must have even length. Within each pair
     * the lower display key goes on the left.
     */
    private static List<RowSpec> halfRows(
            List<Group> halves,
            Map<String, Integer> familySizes
    ) {
        List<RowSpec> rows = new ArrayList<>();
        for (int index = 0; index < halves.size(); index += 2) {
            Group left = halves.get(index);
            Group right = halves.get(index + 1);
            if (left.displayKey(familySizes).compareTo(right.displayKey(familySizes)) > 0) {
                Group swap = left;
                left = right;
                right = swap;
            }
            rows.add(RowSpec.half(SectionSpec.tail(left), SectionSpec.tail(right)));
        }
        return List.copyOf(rows);
    }

    /**
     * Splits the quarter tails, sorted by display key, into rowCount rows. The first rows take
     * four sections until the extras run out, so 7 tails in 2 rows give rows of 4 and 3. Callers
     * keep the tail count between 3 and 4 times rowCount.
     */
    private static List<RowSpec> quarterRows(
            List<Group> quarters,
            int rowCount,
            Map<String, Integer> familySizes
    ) {
        List<Group> stable = quarters.stream()
                .sorted(Comparator.comparing(group -> group.displayKey(familySizes)))
                .toList();
        int fourSectionRows = stable.size() - rowCount * 3;
        List<RowSpec> rows = new ArrayList<>();
        int first = 0;
        for (int row = 0; row < rowCount; row++) {
            int sections = row < fourSectionRows ? 4 : 3;
            rows.add(RowSpec.quarter(stable.subList(first, first + sections).stream()
                    .map(SectionSpec::tail)
                    .toList()));
            first += sections;
        }
        return List.copyOf(rows);
    }

    /**
     * Emits one FULL row per nine stacks of each group, plus a row for its tail unless the tail's
     * signature is in nonFullSignatures. Larger groups come first, then by display key. For
     * example, a 20-stack group gives sections of 9, 9 and 2 stacks, or just the two 9s when its
     * tail is placed elsewhere.
     */
    private static List<RowSpec> fullRows(
            List<Group> groups,
            Set<String> nonFullSignatures,
            Map<String, Integer> familySizes
    ) {
        List<RowSpec> rows = new ArrayList<>();
        groups.stream()
                .sorted(fullGroupOrder(familySizes))
                .forEach(group -> {
                    int sectionCount = group.stackCount() / 9;
                    if (!nonFullSignatures.contains(group.signature()) && group.tailStackCount() > 0) {
                        sectionCount++;
                    }
                    for (int section = 0; section < sectionCount; section++) {
                        int firstStack = section * 9;
                        int stackCount = Math.min(9, group.stackCount() - firstStack);
                        rows.add(RowSpec.full(SectionSpec.grouped(group, firstStack, stackCount)));
                    }
                });
        return List.copyOf(rows);
    }

    private static Comparator<Group> fullGroupOrder(Map<String, Integer> familySizes) {
        return Comparator.comparingInt(Group::stackCount).reversed()
                .thenComparing(group -> group.displayKey(familySizes));
    }

    /**
     * Two groups merge only if they share a family, and the result keeps only the shared families,
     * so every family-based group has a non-empty family set. Units are re-sorted by key so the
     * signature does not depend on merge order.
     */
    private static Optional<Group> merge(Group left, Group right) {
        Set<String> shared = intersection(left.sharedFamilies(), right.sharedFamilies());
        if (shared.isEmpty()) {
            return Optional.empty();
        }
        List<TypeUnit> units = new ArrayList<>(left.units());
        units.addAll(right.units());
        units.sort(Comparator.comparing(TypeUnit::key));
        return Optional.of(new Group(List.copyOf(units), left.stackCount() + right.stackCount(), shared));
    }

    private static Set<String> intersection(Set<String> left, Set<String> right) {
        Set<String> result = new LinkedHashSet<>(left);
        result.retainAll(right);
        return Set.copyOf(result);
    }

    /**
     * Converts rows into row metadata and slot placements, numbering rows from zero in list order.
     * Style priority: any UNGROUPED row gives BEST_EFFORT; otherwise any family group gives
     * MIXED_FAMILY, then any quarter row MIXED_QUARTER, then any half row MIXED_ITEM_TYPE, and
     * otherwise FULL_ITEM_TYPE.
     */
    private static ChestFormatPlan toPlan(int size, List<RowSpec> rows, Map<String, Integer> familySizes) {
        List<ChestFormatPlan.RowLayout> metadata = new ArrayList<>();
        List<ChestFormatPlan.Placement> placements = new ArrayList<>();
        boolean family = false;
        boolean half = false;
        boolean quarter = false;
        boolean ungrouped = false;

        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            RowSpec row = rows.get(rowIndex);
            List<ChestFormatPlan.Section> rowSections = row.sections().stream()
                    .map(section -> section(section, familySizes))
                    .toList();
            metadata.add(new ChestFormatPlan.RowLayout(rowIndex, row.kind(), rowSections));
            switch (row.kind()) {
                case FULL -> place(row.sections().getFirst(), fullSlots(rowIndex), placements);
                case HALF -> {
                    half = true;
                    place(row.sections().get(0), leftSlots(rowIndex), placements);
                    place(row.sections().get(1), rightSlots(rowIndex), placements);
                }
                case QUARTER -> {
                    quarter = true;
                    for (int section = 0; section < row.sections().size(); section++) {
                        place(row.sections().get(section), quarterSlots(rowIndex, section), placements);
                    }
                }
                case UNGROUPED -> {
                    ungrouped = true;
                    place(row.sections().getFirst(), fullSlots(rowIndex), placements);
                }
            }
            // Ungrouped sections carry no group, so they are filtered out before the family test.
            family |= row.sections().stream()
                    .filter(section -> !section.ungrouped())
                    .map(SectionSpec::group)
                    .anyMatch(Group::familyBased);
        }

        ChestFormatPlan.Style style = ungrouped
                ? ChestFormatPlan.Style.BEST_EFFORT
                : family
                ? ChestFormatPlan.Style.MIXED_FAMILY
                : quarter
                ? ChestFormatPlan.Style.MIXED_QUARTER
                : half
                ? ChestFormatPlan.Style.MIXED_ITEM_TYPE
                : ChestFormatPlan.Style.FULL_ITEM_TYPE;
        return new ChestFormatPlan(style, size, metadata, placements);
    }

    private static ChestFormatPlan.Section section(
            SectionSpec section,
            Map<String, Integer> familySizes
    ) {
        if (section.ungrouped()) {
            return new ChestFormatPlan.Section("ungrouped", false, section.stackCount());
        }
        Group group = section.group();
        return new ChestFormatPlan.Section(
                group.displayKey(familySizes),
                group.familyBased(),
                section.stackCount()
        );
    }

    /**
     * Takes the section's stacks from the group's fixed stack order and writes them into the given
     * slots in turn. It fails if a section has more stacks than slots, for example three stacks in
     * a two-slot quarter section.
     */
    private static void place(SectionSpec section, int[] targetSlots, List<ChestFormatPlan.Placement> placements) {
        List<CompactedStack> stacks = section.ungrouped()
                ? section.rawStacks()
                : orderedStacks(section.group()).stream()
                        .skip(section.firstStack())
                        .limit(section.stackCount())
                        .toList();
        if (stacks.size() > targetSlots.length) {
            throw new IllegalStateException("Planner placed too many stacks in one section");
        }
        for (int index = 0; index < stacks.size(); index++) {
            CompactedStack stack = stacks.get(index);
            placements.add(new ChestFormatPlan.Placement(
                    targetSlots[index],
                    stack.identity(),
                    stack.amount()
            ));
        }
    }

    /**
     * Orders stacks by type key, then by identity. The firstStack offsets of sections index into
     * this order, so fullRows, tail sections and the best-effort skip all agree.
     */
    private static List<CompactedStack> orderedStacks(Group group) {
        return group.units().stream()
                .sorted(Comparator.comparing(TypeUnit::key))
                .flatMap(type -> type.stacks().stream()
                        .sorted(Comparator.comparing(stack -> stack.identity().base64())))
                .toList();
    }

    /**
     * Row r covers slots 9r to 9r + 8, so row 2 is slots 18 to 26.
     */
    private static int[] fullSlots(int row) {
        int first = row * 9;
        return new int[]{first, first + 1, first + 2, first + 3, first + 4, first + 5, first + 6, first + 7, first + 8};
    }

    /**
     * The left half uses the first four slots, and the centre slot 9r + 4 stays empty in half
     * rows.
     */
    private static int[] leftSlots(int row) {
        int first = row * 9;
        return new int[]{first, first + 1, first + 2, first + 3};
    }

    private static int[] rightSlots(int row) {
        int first = row * 9;
        return new int[]{first + 5, first + 6, first + 7, first + 8};
    }

    /**
     * Each quarter section is two slots, placed around the empty centre: offsets 0-1, 2-3, 5-6 and
     * 7-8 within the row.
     */
    private static int[] quarterSlots(int row, int section) {
        int first = row * 9;
        return switch (section) {
            case 0 -> new int[]{first, first + 1};
            case 1 -> new int[]{first + 2, first + 3};
            case 2 -> new int[]{first + 5, first + 6};
            case 3 -> new int[]{first + 7, first + 8};
            default -> throw new IllegalArgumentException("Invalid quarter section");
        };
    }

    /**
     * Lower bound on rows for a grouping: complete rows, one row per tail over four stacks, and
     * the best compression of medium (3 to 4) and tiny (1 to 2) tails. It ranks search states and
     * greedy merges.
     */
    private static int minimumRows(List<Group> groups) {
        int completeRows = groups.stream().mapToInt(group -> group.stackCount() / 9).sum();
        int largeTails = (int) groups.stream().filter(group -> group.tailStackCount() > 4).count();
        int mediumTails = (int) groups.stream()
                .filter(group -> group.tailStackCount() >= 3 && group.tailStackCount() <= 4)
                .count();
        int tinyTails = (int) groups.stream()
                .filter(group -> group.tailStackCount() >= 1 && group.tailStackCount() <= 2)
                .count();
        return completeRows + largeTails + minimumCompressedTailRows(mediumTails, tinyTails);
    }

    /**
     * Starts from pairing every medium and tiny tail into halves, then tries each quarter-row
     * count. For example, 1 medium and 6 tiny tails need 4 rows as halves, but 3 with a
     * four-section quarter row plus two halves.
     */
    private static int minimumCompressedTailRows(int mediumTails, int tinyTails) {
        int best = (mediumTails + tinyTails + 1) / 2;
        for (int quarterRows = 1; quarterRows <= tinyTails / 3; quarterRows++) {
            int minimumSections = quarterRows * 3;
            int maximumSections = Math.min(tinyTails, quarterRows * 4);
            for (int sections = minimumSections; sections <= maximumSections; sections++) {
                int remaining = mediumTails + tinyTails - sections;
                best = Math.min(best, quarterRows + (remaining + 1) / 2);
            }
        }
        return best;
    }

    /**
     * Rounds each group up to whole rows, so 10 stacks need 2.
     */
    private static int fullRowsRequired(List<Group> groups) {
        return groups.stream().mapToInt(group -> (group.stackCount() + 8) / 9).sum();
    }

    /**
     * Counts the types inside family groups; one family of three types plus two single types gives
     * 3.
     */
    private static int familyParticipants(List<Group> groups) {
        return groups.stream()
                .filter(Group::familyBased)
                .mapToInt(group -> group.units().size())
                .sum();
    }

    private static int familyGroups(List<Group> groups) {
        return (int) groups.stream().filter(Group::familyBased).count();
    }

    /**
     * Families missing from the map count as Integer.MAX_VALUE, so they rank as the widest.
     */
    private static int narrowestFamilySize(Group group, Map<String, Integer> familySizes) {
        return group.sharedFamilies().stream()
                .mapToInt(family -> familySizes.getOrDefault(family, Integer.MAX_VALUE))
                .min()
                .orElse(Integer.MAX_VALUE);
    }

    /**
     * Picks the family with the fewest members, with ties broken alphabetically; the set must not
     * be empty or orElseThrow fails.
     */
    private static String bestFamily(Set<String> families, Map<String, Integer> membershipSizes) {
        return families.stream()
                .min(Comparator.comparingInt((String family) -> membershipSizes.getOrDefault(family, Integer.MAX_VALUE))
                        .thenComparing(family -> family))
                .orElseThrow();
    }

    /**
     * Sums amounts per exact identity, then groups identities by item type in identity base64
     * order. Each total is split into stacks of at most maximumStackSize, so 150 with a maximum of
     * 64 gives 64, 64 and 22. A type's families are narrowed to those shared by all its
     * identities. Repeated identities must agree on type, families and stack size, or the call
     * fails.
     */
    private static List<TypeUnit> compact(List<ChestFormatSnapshot.Stack> source) {
        Map<SerializedItem, IdentityTotal> identities = new LinkedHashMap<>();
        for (ChestFormatSnapshot.Stack stack : source) {
            IdentityTotal previous = identities.get(stack.exactIdentity());
            if (previous == null) {
                identities.put(stack.exactIdentity(), new IdentityTotal(
                        stack.itemType(),
                        stack.families(),
                        stack.amount(),
                        stack.maximumStackSize()
                ));
            } else if (previous.itemType().equals(stack.itemType())
                    && previous.families().equals(stack.families())
                    && previous.maximumStackSize() == stack.maximumStackSize()) {
                identities.put(stack.exactIdentity(), previous.add(stack.amount()));
            } else {
                throw new IllegalArgumentException("One exact identity has inconsistent formatting metadata");
            }
        }

        Map<String, MutableType> byType = new LinkedHashMap<>();
        identities.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(SerializedItem::base64)))
                .forEach(entry -> {
                    IdentityTotal total = entry.getValue();
                    MutableType type = byType.computeIfAbsent(
                            total.itemType(),
                            ignored -> new MutableType(
                                    total.itemType(),
                                    new LinkedHashSet<>(total.families()),
                                    new ArrayList<>()
                            )
                    );
                    // The first identity seeds the family set, and each later identity of the same
                    // type intersects it.
                    type.families().retainAll(total.families());
                    int remaining = total.amount();
                    while (remaining > 0) {
                        int amount = Math.min(remaining, total.maximumStackSize());
                        type.stacks().add(new CompactedStack(entry.getKey(), amount));
                        remaining -= amount;
                    }
                });
        return byType.values().stream()
                .map(type -> new TypeUnit(type.key(), Set.copyOf(type.families()), List.copyOf(type.stacks())))
                .sorted(Comparator.comparing(TypeUnit::key))
                .toList();
    }

    /**
     * Running total per identity; addExact throws ArithmeticException rather than wrapping on
     * overflow.
     */
    private record IdentityTotal(
            String itemType,
            Set<String> families,
            int amount,
            int maximumStackSize
    ) {
        private IdentityTotal {
            families = Set.copyOf(families);
        }

        private IdentityTotal add(int added) {
            return new IdentityTotal(itemType, families, Math.addExact(amount, added), maximumStackSize);
        }
    }

    /**
     * Per-type accumulator whose family set and stack list are mutated while compacting.
     */
    private record MutableType(String key, Set<String> families, List<CompactedStack> stacks) {
    }

    private record CompactedStack(SerializedItem identity, int amount) {
    }

    /**
     * One item type's stacks, in identity order, with the families common to all its identities.
     */
    private record TypeUnit(String key, Set<String> families, List<CompactedStack> stacks) {
    }

    /**
     * One or more types placed together. stackCount totals the stacks of all units, and
     * sharedFamilies holds the families common to all of them. Groups split the types without
     * overlap, so a signature identifies one group.
     */
    private record Group(List<TypeUnit> units, int stackCount, Set<String> sharedFamilies) {
        private static Group of(TypeUnit type) {
            return new Group(List.of(type), type.stacks().size(), type.families());
        }

        /**
         * A single type is never family-based, even when it has families.
         */
        private boolean familyBased() {
            return units.size() > 1;
        }

        /**
         * Stacks left over after complete nine-stack rows: 13 stacks leave a tail of 4, and a
         * multiple of nine has no tail.
         */
        private int tailStackCount() {
            return stackCount % 9;
        }

        private String signature() {
            return units.stream().map(TypeUnit::key).collect(Collectors.joining("+"));
        }

        /**
         * Serves as both sort key and label; family groups show their narrowest family plus their
         * signature.
         */
        private String displayKey(Map<String, Integer> familySizes) {
            return familyBased()
                    ? "family:" + bestFamily(sharedFamilies, familySizes) + ":" + signature()
                    : "item:" + units.getFirst().key();
        }
    }

    /**
     * A run of stacks placed together: either a slice of a group starting at firstStack, or raw
     * stacks when group is null.
     */
    private record SectionSpec(Group group, int firstStack, int stackCount, List<CompactedStack> rawStacks) {
        /**
         * Grouped slices must hold 1 to 9 stacks and end within the group; raw sections must start
         * at 0 and match their stack list.
         */
        private SectionSpec(Group group, int firstStack, int stackCount, List<CompactedStack> rawStacks) {
            rawStacks = List.copyOf(Objects.requireNonNull(rawStacks, "rawStacks"));
            boolean grouped = group != null;
            if (firstStack < 0
                    || stackCount < 1
                    || stackCount > 9
                    || grouped && firstStack + stackCount > group.stackCount()
                    || !grouped && (firstStack != 0 || rawStacks.size() != stackCount)) {
                throw new IllegalArgumentException("Invalid group section");
            }
            this.group = group;
            this.firstStack = firstStack;
            this.stackCount = stackCount;
            this.rawStacks = rawStacks;
        }

        private static SectionSpec grouped(Group group, int firstStack, int stackCount) {
            return new SectionSpec(Objects.requireNonNull(group, "group"), firstStack, stackCount, List.of());
        }

        /**
         * Covers the group's last tail stacks, so a 13-stack group gives firstStack 9 and 4
         * stacks.
         */
        private static SectionSpec tail(Group group) {
            int tail = group.tailStackCount();
            if (tail < 1) {
                throw new IllegalArgumentException("Group has no tail");
            }
            return grouped(group, group.stackCount() - tail, tail);
        }

        private static SectionSpec ungrouped(List<CompactedStack> stacks) {
            return new SectionSpec(null, 0, stacks.size(), stacks);
        }

        private boolean ungrouped() {
            return group == null;
        }
    }

    private record RowSpec(ChestFormatPlan.RowKind kind, List<SectionSpec> sections) {
        private static RowSpec full(SectionSpec section) {
            return new RowSpec(ChestFormatPlan.RowKind.FULL, List.of(section));
        }

        private static RowSpec half(SectionSpec left, SectionSpec right) {
            return new RowSpec(ChestFormatPlan.RowKind.HALF, List.of(left, right));
        }

        private static RowSpec quarter(List<SectionSpec> sections) {
            return new RowSpec(ChestFormatPlan.RowKind.QUARTER, List.copyOf(sections));
        }

        private static RowSpec ungrouped(List<CompactedStack> stacks) {
            return new RowSpec(ChestFormatPlan.RowKind.UNGROUPED, List.of(SectionSpec.ungrouped(stacks)));
        }
    }

    /**
     * Ranks candidates by fewer quarter rows, then fewer quarter sections, then fewer half rows;
     * the joined quarter signatures make the order total.
     */
    private record QuarterChoice(
            int quarterRows,
            int quarterSections,
            int halfRows,
            List<Group> quarters,
            List<Group> halves
    ) {
        private static final Comparator<QuarterChoice> ORDER = Comparator
                .comparingInt(QuarterChoice::quarterRows)
                .thenComparingInt(QuarterChoice::quarterSections)
                .thenComparingInt(QuarterChoice::halfRows)
                .thenComparing(choice -> choice.quarters().stream()
                        .map(Group::signature)
                        .collect(Collectors.joining("|")));
    }

    /**
     * layout is empty when merging ran out of pairs, and groups holds the grouping reached either
     * way.
     */
    private record GreedyPacking(Optional<List<RowSpec>> layout, List<Group> groups) {
        private GreedyPacking {
            Objects.requireNonNull(layout, "layout");
            groups = List.copyOf(Objects.requireNonNull(groups, "groups"));
        }
    }

    /**
     * Set bits of mask select the tails moved to raw rows.
     */
    private record UngroupState(long mask, int ungroupedStacks, int rowsNeeded) {
    }

    /**
     * nonFullSignatures names the tails placed in half or quarter rows, which fullRows then leaves
     * out.
     */
    private record TailPacking(Set<String> nonFullSignatures, List<RowSpec> compressedRows) {
        private TailPacking {
            nonFullSignatures = Set.copyOf(nonFullSignatures);
            compressedRows = List.copyOf(compressedRows);
        }
    }

    /**
     * Caches the ranking keys that exactFamilyLayout compares, computed once per state.
     */
    private record SearchState(
            List<Group> groups,
            int familyParticipants,
            int halfRowsNeeded,
            int minimumRows,
            int familyBreadth,
            int familyGroups,
            String signature
    ) {
        private static SearchState of(List<Group> groups, int availableRows, Map<String, Integer> familySizes) {
            List<Group> stable = groups.stream().sorted(Comparator.comparing(Group::signature)).toList();
            int neededHalves = Math.max(0, fullRowsRequired(stable) - availableRows);
            String signature = stable.stream().map(Group::signature).collect(Collectors.joining("|"));
            // Adds in long and caps the sum at Integer.MAX_VALUE, because missing families count
            // as MAX_VALUE and a plain int sum would overflow.
            int breadth = stable.stream()
                    .filter(Group::familyBased)
                    .mapToInt(group -> narrowestFamilySize(group, familySizes))
                    .reduce(0, (left, right) -> (int) Math.min(Integer.MAX_VALUE, (long) left + right));
            return new SearchState(
                    stable,
                    ChestFormatPlanner.familyParticipants(stable),
                    neededHalves,
                    ChestFormatPlanner.minimumRows(stable),
                    breadth,
                    ChestFormatPlanner.familyGroups(stable),
                    signature
            );
        }
    }

    /**
     * left and right are indices into the current group list, with right always greater than left.
     */
    private record MergeChoice(
            int left,
            int right,
            Group merged,
            int rowReduction,
            int participationIncrease,
            int familySize
    ) {
        private static final Comparator<MergeChoice> ORDER = Comparator.comparingInt(MergeChoice::rowReduction)
                .reversed()
                .thenComparingInt(MergeChoice::participationIncrease)
                .thenComparing(Comparator.comparingInt((MergeChoice choice) -> choice.merged().stackCount()).reversed())
                .thenComparingInt(MergeChoice::familySize)
                .thenComparing(choice -> choice.merged().signature());
    }
}
