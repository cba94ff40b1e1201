/*
 * Tests chest formatting in two parts. ChestFormatPlanner turns a snapshot of chest size, stacks
 * and family sizes into a plan with a style, row layouts and target placements. The helpers build
 * each identity from a string, so placements() can print each placement as slot:identity:amount.
 * FormatThrottle decides, per key, whether a format starts now, is scheduled for a wake time or
 * does nothing, based on the current time and a cooldown.
 */
package tr.pelrodor.vanillaCables.application.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static tr.pelrodor.vanillaCables.application.format.ChestFormatPlan.RowKind.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.application.format.ChestFormatPlan.Placement;
import tr.pelrodor.vanillaCables.application.format.ChestFormatPlan.RowKind;
import tr.pelrodor.vanillaCables.application.format.ChestFormatPlan.Section;
import tr.pelrodor.vanillaCables.application.format.ChestFormatPlan.Style;
import tr.pelrodor.vanillaCables.application.format.ChestFormatSnapshot.Stack;
import tr.pelrodor.vanillaCables.application.format.FormatThrottle.Action;
import tr.pelrodor.vanillaCables.application.format.FormatThrottle.Decision;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

class FormattingRulesTest {
    private static SerializedItem id(String name) {
        return SerializedItem.of(name.getBytes());
    }

    private static Stack stack(int slot, String identity, String type, int amount, String... families) {
        return new Stack(slot, id(identity), type, Set.of(families), amount, 64);
    }

    /** One single stack per type, named t00, t01 ... in slots 0, 1 ... */
    private static List<Stack> singles(int count) {
        // Identities are t0, t1 and so on, while types are zero-padded as t00, t01; placements
        // print the unpadded identity.
        return IntStream.range(0, count).mapToObj(i -> stack(i, "t" + i, String.format("t%02d", i), 1)).toList();
    }

    private static ChestFormatPlan plan(int size, List<Stack> stacks, Map<String, Integer> familySizes) {
        return ChestFormatPlanner.plan(new ChestFormatSnapshot(size, stacks, familySizes)).orElseThrow();
    }

    private static List<RowKind> kinds(ChestFormatPlan plan) {
        return plan.rows().stream().map(ChestFormatPlan.RowLayout::kind).toList();
    }

    /** Each placement as "slot:identity:amount". */
    private static List<String> placements(ChestFormatPlan plan) {
        List<String> result = new ArrayList<>();
        for (Placement placement : plan.placements()) {
            result.add(placement.slot() + ":" + new String(placement.exactIdentity().bytes()) + ":" + placement.amount());
        }
        return result;
    }

    @Test
    void stacksOfOneIdentityAreCompactedAndBiggerTypesComeFirst() {
        ChestFormatPlan plan = plan(27, List.of(stack(3, "dirt", "dirt", 10), stack(5, "stone", "stone", 30),
                stack(20, "stone", "stone", 40), stack(7, "book-b", "book", 1), stack(8, "book-a", "book", 1),
                stack(9, "book-b", "book", 1)), Map.of());
        // Stone's 30 and 40 merge into stacks of 64 and 6, and the two single book-b stacks merge
        // into one stack of 2. Each type then starts its own 9-slot row: books at 0, stone at 9
        // and dirt at 18.
        assertEquals(Style.FULL_ITEM_TYPE, plan.style());
        assertEquals(List.of("0:book-a:1", "1:book-b:2", "9:stone:64", "10:stone:6", "18:dirt:10"), placements(plan));
        assertEquals(new Section("item:book", false, 2), plan.rows().getFirst().sections().getFirst());
        // One identity may not belong to two types, so the planner rejects this snapshot.
        assertThrows(IllegalArgumentException.class, () -> plan(27, List.of(stack(0, "x", "stone", 1),
                stack(1, "x", "dirt", 1)), Map.of()));
        assertEquals(new ChestFormatPlan(Style.FULL_ITEM_TYPE, 54, List.of(), List.of()), plan(54, List.of(), Map.of()));
    }

    @Test
    void smallChestsSplitRowsIntoHalvesThenQuartersWhereLargeOnesDoNot() {
        // A 54-slot chest gives each of four types a full row. In 27 slots the third row is
        // halved, with t0 at 18 and t1 at 23. Seven types need two half rows and a quarter row,
        // whose parts start at 18, 20 and 23.
        assertEquals(List.of(FULL, FULL, FULL, FULL), kinds(plan(54, singles(4), Map.of())));
        ChestFormatPlan halves = plan(27, singles(4), Map.of());
        assertEquals(Style.MIXED_ITEM_TYPE, halves.style());
        assertEquals(List.of(FULL, FULL, HALF), kinds(halves));
        assertEquals(List.of("0:t2:1", "9:t3:1", "18:t0:1", "23:t1:1"), placements(halves));
        ChestFormatPlan quarters = plan(27, singles(7), Map.of());
        assertEquals(Style.MIXED_QUARTER, quarters.style());
        assertEquals(List.of(HALF, HALF, QUARTER), kinds(quarters));
        assertEquals(List.of("0:t3:1", "5:t4:1", "9:t5:1", "14:t6:1", "18:t0:1", "20:t1:1", "23:t2:1"),
                placements(quarters));
    }

    @Test
    void typesJoinTheNarrowestSharedFamilyOnlyWhenTheyDoNotFitAlone() {
        List<Stack> stacks = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            String family = i < 2 ? "f:small" : i < 12 ? "f:big" : null;
            String type = String.format("t%02d", i);
            stacks.add(family == null ? stack(i, "t" + i, type, 1) : stack(i, "t" + i, type, 1, family, "f:any"));
        }
        Map<String, Integer> sizes = Map.of("f:small", 2, "f:big", 10, "f:any", 50);
        ChestFormatPlan plan = plan(27, stacks, sizes);
        // The 13 types are two in f:small, ten in f:big and one in no family. They do not all fit
        // alone in 27 slots, so they group under the narrowest family they share, and every stack
        // is still placed. In 54 slots they fit alone.
        assertEquals(Style.MIXED_FAMILY, plan.style());
        assertEquals(List.of(QUARTER, QUARTER, QUARTER), kinds(plan));
        assertEquals(new Section("family:f:small:t00+t01", true, 2), plan.rows().getFirst().sections().getFirst());
        assertEquals(List.of("0:t0:1", "1:t1:1"), placements(plan).subList(0, 2));
        assertEquals(13, plan.placements().size());
        assertEquals(Style.MIXED_QUARTER, plan(54, stacks, sizes).style());
    }

    @Test
    void whatFitsNoGroupingIsUngroupedIntoTheLastRows() {
        // With no families to group by, the types not placed in the quarter rows are packed side
        // by side into the last row, starting at slot 18.
        ChestFormatPlan plan = plan(27, singles(13), Map.of());
        assertEquals(Style.BEST_EFFORT, plan.style());
        assertEquals(List.of(QUARTER, QUARTER, UNGROUPED), kinds(plan));
        assertEquals(List.of("18:t0:1", "19:t1:1", "20:t2:1", "21:t3:1", "22:t4:1"),
                placements(plan).subList(8, 13));
    }

    /**
     * Each test instance gets its own throttle. Its per-key state carries over from one call to
     * the next, so the order of calls matters.
     */
    private final FormatThrottle<String, String> throttle = new FormatThrottle<>();

    private static void assertDecision(Action action, String value, long wake, Decision<String> decision) {
        assertEquals(new Decision<>(action, value, wake), decision);
    }

    @Test
    void requestsDuringCooldownKeepTheNewestValueBehindOneWake() {
        // Trace with a cooldown of 100. a starts at 0. b arrives at 40, inside the cooldown, and
        // schedules a wake at 100. c arrives at 50 and replaces b without a second wake, and the
        // other key is independent. Completing at 60 starts nothing, the wake at 90 is early and
        // reschedules, the wake at 100 starts c, and a repeated wake finds nothing pending.
        assertDecision(Action.START, "a", Long.MIN_VALUE, throttle.request("chest", "a", 0, 100));
        assertDecision(Action.SCHEDULE, null, 100, throttle.request("chest", "b", 40, 100));
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.request("chest", "c", 50, 100));
        assertDecision(Action.START, "x", Long.MIN_VALUE, throttle.request("other", "x", 50, 100));
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.complete("chest", 60, 100));
        assertDecision(Action.SCHEDULE, null, 100, throttle.wake("chest", 90, 100));
        assertDecision(Action.START, "c", Long.MIN_VALUE, throttle.wake("chest", 100, 100));
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.wake("chest", 100, 100));
        // d arrives during c's cooldown and schedules a wake at 200. The completion at 250 comes
        // after that time and starts d itself, so the leftover wake at 250 does nothing.
        assertDecision(Action.SCHEDULE, null, 200, throttle.request("chest", "d", 150, 100));
        assertDecision(Action.START, "d", Long.MIN_VALUE, throttle.complete("chest", 250, 100));
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.wake("chest", 250, 100));
    }

    @Test
    void aRequestAfterTheCooldownWaitsOnlyForTheRunningFormat() {
        throttle.request("chest", "a", 0, 100);
        // The cooldown has passed but a is still running, so b waits for a's completion instead of
        // a wake.
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.request("chest", "b", 150, 100));
        assertDecision(Action.START, "b", Long.MIN_VALUE, throttle.complete("chest", 160, 100));
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.complete("chest", 170, 100));
        // c starts at Long.MAX_VALUE - 1 with a cooldown of Long.MAX_VALUE. Its cooldown ends at
        // Long.MAX_VALUE instead of overflowing, as the next request's wake time shows.
        assertDecision(Action.START, "c", Long.MIN_VALUE, throttle.request("chest", "c", Long.MAX_VALUE - 1, Long.MAX_VALUE));
        assertDecision(Action.SCHEDULE, null, Long.MAX_VALUE, throttle.request("chest", "d", 0, 0));
    }

    @Test
    void immediateRequestsSkipTheCooldownThatPlainOnesWaitOutButNotARunningFormat() {
        throttle.request("chest", "a", 0, 100);
        throttle.complete("chest", 10, 100);
        assertDecision(Action.SCHEDULE, null, 100, throttle.request("chest", "x", 15, 100));
        // An immediate request ignores the cooldown and starts b at once. A second immediate
        // request while b runs waits, and b's completion starts the newest value, c.
        assertDecision(Action.START, "b", Long.MIN_VALUE, throttle.requestImmediate("chest", "b", 20, 100));
        assertDecision(Action.NONE, null, Long.MIN_VALUE, throttle.requestImmediate("chest", "c", 30, 100));
        assertDecision(Action.START, "c", Long.MIN_VALUE, throttle.complete("chest", 40, 100));
        // A negative cooldown is rejected.
        assertThrows(IllegalArgumentException.class, () -> throttle.request("chest", "d", 0, -1));
    }
}
