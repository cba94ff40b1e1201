/*
 * Checks transport from planning to execution. TransportPlanner turns a PassSnapshot of networks,
 * endpoints and inventories into planned moves from INPUT slots to OUTPUT containers, plus
 * per-network failures. TransferExecutor then re-checks each move against the live slot and
 * destination, rolling back on failure. PassGate keeps passes from overlapping, and
 * DirtyInputRegistry tracks which input buses still need a pass. DiagnosticRateLimiter throttles
 * repeated error reports.
 */
package tr.pelrodor.vanillaCables.application.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.application.bus.FilterItem;
import tr.pelrodor.vanillaCables.application.feedback.DiagnosticRateLimiter;
import tr.pelrodor.vanillaCables.application.transport.TransferExecutor.MoveResult;
import tr.pelrodor.vanillaCables.application.transport.TransferExecutor.StackView;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;
import tr.pelrodor.vanillaCables.domain.NetworkId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

class TransportRulesTest {
    private static final UUID WORLD = UUID.randomUUID();
    private static final NetworkId NETWORK = new NetworkId(pos(100));
    private static final BlockPosition SOURCE = pos(0);

    private static BlockPosition pos(int x) {
        return new BlockPosition(WORLD, x, 64, 0);
    }

    private static SerializedItem identity(String material) {
        // The identity is just the material's bytes, so equal materials give equal identities.
        return SerializedItem.of(material.getBytes());
    }

    private static FilterItem item(String material) {
        return new FilterItem(material, identity(material), Map.of(), OptionalInt.empty(), Set.of());
    }

    private static SlotSnapshot slot(int index, String material, int amount) {
        // Every slot snapshot uses a maximum stack size of 64.
        return new SlotSnapshot(index, identity(material), item(material), amount, 64);
    }

    private static InventorySnapshot inventory(BlockPosition at, int size, SlotSnapshot... slots) {
        return new InventorySnapshot(at, ContainerKind.GENERIC, size, List.of(slots));
    }

    private static EndpointSnapshot endpoint(long id, BusMode mode, int priority, int budget, BlockPosition at) {
        // Endpoints built without a filter accept every item.
        return endpoint(id, mode, priority, budget, ResolvedFilter.allowEverything(), at);
    }

    private static EndpointSnapshot endpoint(long id, BusMode mode, int priority, int budget, ResolvedFilter filter,
            BlockPosition at) {
        return new EndpointSnapshot(new ComponentId(new UUID(0, id)), mode, priority, budget, filter, at);
    }

    private static List<PlannedMove> plan(List<EndpointSnapshot> endpoints, InventorySnapshot... inventories) {
        // Wraps all endpoints and inventories into a single network keyed by NETWORK, with
        // inventories mapped by their container position.
        TransportPlan plan = TransportPlanner.plan(new PassSnapshot(List.of(new NetworkSnapshot(NETWORK, endpoints,
                Arrays.stream(inventories).collect(Collectors.toMap(InventorySnapshot::container, i -> i))))));
        // Asserting no failures here means every move list compared below comes from a fully
        // planned network.
        assertEquals(List.of(), plan.failures());
        return plan.moves();
    }

    /** Each move as "slot->destinationX:amount". */
    private static List<String> summary(List<PlannedMove> moves) {
        return moves.stream().map(m -> m.sourceSlot() + "->" + m.destinationContainer().x() + ":" + m.amount()).toList();
    }

    @Test
    void outputsAreTriedByPriorityThenIdAndNeverTheSourceContainer() {
        // The priority-1000 output sits on the source container itself, so it is skipped. Outputs
        // 4 and 3 tie at priority 10 and the lower id 3 wins, so all 10 stone go to x 3.
        List<PlannedMove> moves = plan(List.of(
                endpoint(9, BusMode.INPUT, 0, 10, SOURCE),
                endpoint(1, BusMode.OUTPUT, 1000, 10, SOURCE),
                endpoint(2, BusMode.OUTPUT, 5, 10, pos(1)),
                endpoint(4, BusMode.OUTPUT, 10, 10, pos(2)),
                endpoint(3, BusMode.OUTPUT, 10, 10, pos(3))),
                inventory(SOURCE, 27, slot(0, "stone", 10)), inventory(pos(1), 27), inventory(pos(2), 27),
                inventory(pos(3), 27));
        assertEquals(List.of("0->3:10"), summary(moves));
        assertEquals(new ComponentId(new UUID(0, 3)), moves.getFirst().outputBus());
    }

    @Test
    void inputAndOutputFiltersDecideWhatMoves() {
        ResolvedFilter onlyStone = new ResolvedFilter(FilterListMode.WHITELIST,
                List.of(new ResolvedFilter.ResolvedEntry(FilterEntry.of(identity("stone")), item("stone"))));
        ResolvedFilter noDirt = new ResolvedFilter(FilterListMode.BLACKLIST,
                List.of(new ResolvedFilter.ResolvedEntry(FilterEntry.of(identity("dirt")), item("dirt"))));
        // Dirt is blocked by the input's blacklist, stone goes to the priority-9 whitelist output
        // at x 1, and sand, refused by that whitelist, goes to x 2.
        List<PlannedMove> moves = plan(List.of(
                endpoint(1, BusMode.INPUT, 0, 10, noDirt, SOURCE),
                endpoint(2, BusMode.OUTPUT, 9, 10, onlyStone, pos(1)),
                endpoint(3, BusMode.OUTPUT, 0, 10, pos(2))),
                inventory(SOURCE, 27, slot(0, "dirt", 1), slot(1, "stone", 2), slot(2, "sand", 3)),
                inventory(pos(1), 27), inventory(pos(2), 27));
        assertEquals(List.of("1->1:2", "2->2:3"), summary(moves));
    }

    @Test
    void budgetsCountMovesOnBothBuses() {
        // The budget counts moves, not items. The input's 3 are spent by three moves. Output 2
        // takes one move of 64, so the other 36 stone and then the 5 dirt go to output 3. Sand
        // stays because the input has no moves left, and the budget-0 output 4 is never used.
        List<PlannedMove> moves = plan(List.of(
                endpoint(1, BusMode.INPUT, 0, 3, SOURCE),
                endpoint(2, BusMode.OUTPUT, 9, 1, pos(1)),
                endpoint(3, BusMode.OUTPUT, 0, 5, pos(2)),
                endpoint(4, BusMode.OUTPUT, 0, 0, pos(3))),
                inventory(SOURCE, 27, slot(0, "stone", 100), slot(1, "dirt", 5), slot(2, "sand", 5)),
                inventory(pos(1), 27), inventory(pos(2), 27), inventory(pos(3), 27));
        assertEquals(List.of("0->1:64", "0->2:36", "1->2:5"), summary(moves));
        // An input whose budget is 0 plans no moves at all.
        assertEquals(List.of(), plan(List.of(endpoint(1, BusMode.INPUT, 0, 0, SOURCE),
                endpoint(2, BusMode.OUTPUT, 0, 5, pos(1))), inventory(SOURCE, 27, slot(0, "stone", 1)),
                inventory(pos(1), 27)));
    }

    @Test
    void destinationSpaceIsReservedAcrossMovesAndInputs() {
        // The destination has 2 slots: stone 60 of 64, which leaves room for 4, and one empty
        // slot.
        List<PlannedMove> moves = plan(List.of(
                endpoint(1, BusMode.INPUT, 0, 10, SOURCE),
                endpoint(2, BusMode.INPUT, 0, 10, pos(1)),
                endpoint(3, BusMode.OUTPUT, 0, 10, pos(2))),
                inventory(SOURCE, 27, slot(0, "dirt", 3), slot(1, "stone", 30)),
                inventory(pos(1), 27, slot(0, "stone", 30)),
                inventory(pos(2), 2, slot(0, "stone", 60)));
        // The first input's dirt takes the empty slot and its stone the remaining 4. The second
        // input's 30 stone find no unreserved space, so nothing of it moves.
        assertEquals(List.of("0->2:3", "1->2:4"), summary(moves));
    }

    @Test
    void shulkerBoxesRefuseShulkerBoxesAndBrokenNetworksFailAlone() {
        BlockPosition shulker = pos(1);
        // This network has endpoints but no inventories, so planning it fails, and the failure
        // stays confined to it.
        NetworkSnapshot broken = new NetworkSnapshot(new NetworkId(pos(50)), List.of(
                endpoint(5, BusMode.INPUT, 0, 1, pos(50)), endpoint(6, BusMode.OUTPUT, 0, 1, pos(51))), Map.of());
        NetworkSnapshot healthy = new NetworkSnapshot(NETWORK, List.of(
                endpoint(1, BusMode.INPUT, 0, 10, SOURCE),
                endpoint(2, BusMode.OUTPUT, 9, 10, shulker),
                endpoint(3, BusMode.OUTPUT, 0, 10, pos(2))), Map.of(
                SOURCE, inventory(SOURCE, 27, slot(0, "minecraft:red_shulker_box", 1), slot(1, "stone", 1)),
                shulker, new InventorySnapshot(shulker, ContainerKind.SHULKER_BOX, 27, List.of()),
                pos(2), inventory(pos(2), 27)));
        TransportPlan plan = TransportPlanner.plan(new PassSnapshot(List.of(broken, healthy)));
        // The shulker box item skips the priority-9 shulker output and goes to x 2, while stone
        // goes into the shulker box.
        assertEquals(List.of("0->2:1", "1->1:1"), summary(plan.moves()));
        assertEquals(1, plan.failures().size());
        assertEquals(new NetworkId(pos(50)), plan.failures().getFirst().network());
        // The shulker box restriction applies only to shulker box containers; a generic container
        // accepts them.
        assertTrue(ContainerRestrictions.accepts(ContainerKind.GENERIC, "minecraft:shulker_box"));
    }

    @Test
    void executorRechecksTheLiveSlotAndRetractsWhatItCannotKeep() {
        // The planned move takes 16 stone from slot 3 of SOURCE to x 1.
        PlannedMove move = new PlannedMove(NETWORK, new ComponentId(new UUID(0, 1)), new ComponentId(new UUID(0, 2)),
                SOURCE, 3, pos(1), identity("stone"), 16);
        List<String> log = new ArrayList<>();
        // Source double that serves a settable live stack and logs each shrink, optionally
        // throwing afterwards.
        class Slots implements TransferExecutor.SourceSlots {
            Optional<StackView> live = Optional.empty();
            RuntimeException failure;

            public Optional<StackView> stackAt(int slot) { return live; }

            public void shrink(int slot, int amount) {
                log.add("shrink " + amount);
                if (failure != null) throw failure;
            }
        }
        // Destination double whose insert logs the offer and reports a settable accepted amount.
        class Target implements TransferExecutor.Destination {
            int accepts;

            public int insert(int amount) { log.add("insert " + amount); return accepts; }

            public void retract(int amount) { log.add("retract " + amount); }
        }
        Slots slots = new Slots();
        Target target = new Target();
        assertEquals(Optional.of("source slot is empty"), TransferExecutor.execute(move, slots, target).skipReason());
        slots.live = Optional.of(new StackView(identity("dirt"), 10));
        assertEquals(Optional.of("source slot holds a different item"),
                TransferExecutor.execute(move, slots, target).skipReason());
        // Both skips happen before the destination is touched, so nothing was logged.
        assertEquals(List.of(), log);
        slots.live = Optional.of(new StackView(identity("stone"), 10));
        // The offer is 10, the smaller of the planned 16 and the 10 live items. Nothing accepted
        // means no shrink.
        assertEquals(Optional.of("destination accepted nothing"), TransferExecutor.execute(move, slots, target).skipReason());
        target.accepts = 12;
        // The destination claims 12 for an offer of 10, so the excess 2 is retracted and only 10
        // leave the source.
        assertEquals(new MoveResult(10, Optional.empty()), TransferExecutor.execute(move, slots, target));
        target.accepts = 4;
        assertEquals(4, TransferExecutor.execute(move, slots, target).moved());
        assertEquals(List.of("insert 10", "insert 10", "retract 2", "shrink 10", "insert 10", "shrink 4"), log);
        log.clear();
        slots.failure = new IllegalStateException("changed");
        // When shrinking the source throws, the inserted 4 are retracted from the destination and
        // the very same exception propagates.
        assertSame(slots.failure, assertThrows(IllegalStateException.class,
                () -> TransferExecutor.execute(move, slots, target)));
        assertEquals(List.of("insert 10", "shrink 4", "retract 4"), log);
    }

    @Test
    void passGateAllowsOnePassAtATimeUntilStopped() {
        PassGate gate = new PassGate();
        // A second tryBegin fails while a pass is running; finish opens the gate again.
        assertTrue(gate.tryBegin());
        assertFalse(gate.tryBegin());
        gate.finish();
        assertTrue(gate.tryBegin());
        gate.stop();
        // stop may be called twice, and a finish after stop does not reopen the gate.
        gate.stop();
        gate.finish();
        assertFalse(gate.tryBegin());
        assertTrue(gate.stopped());
    }

    @Test
    void completionClearsOnlyBusesNotMarkedAgainOrRetained() {
        DirtyInputRegistry dirty = new DirtyInputRegistry();
        ComponentId a = new ComponentId(new UUID(0, 1));
        ComponentId b = new ComponentId(new UUID(0, 2));
        ComponentId c = new ComponentId(new UUID(0, 3));
        dirty.markAll(List.of(a, b, c));
        // The snapshot maps each marked bus to a Long, and marking afterwards does not change the
        // snapshot taken.
        Map<ComponentId, Long> attempted = dirty.snapshot();
        dirty.mark(a);
        assertEquals(3, attempted.size());
        // a was marked again after the snapshot and c is retained, so only b is cleared.
        dirty.complete(attempted, Set.of(c));
        assertEquals(Set.of(a, c), dirty.snapshot().keySet());
        dirty.complete(dirty.snapshot(), Set.of());
        assertEquals(Map.of(), dirty.snapshot());
    }

    @Test
    void diagnosticsAreSuppressedFromTheLastAcceptedReport() {
        // A one-element array lets the anonymous Clock read a time the test changes.
        Instant[] now = {Instant.EPOCH};
        Clock clock = new Clock() {
            public ZoneId getZone() { return ZoneOffset.UTC; }

            public Clock withZone(ZoneId zone) { return this; }

            public Instant instant() { return now[0]; }
        };
        DiagnosticRateLimiter limiter = new DiagnosticRateLimiter(Duration.ofSeconds(30), clock);
        assertTrue(limiter.shouldReport("net", "planning"));
        now[0] = Instant.ofEpochSecond(29);
        // Reports are limited per network and kind pair, so the other pairs below still pass.
        assertFalse(limiter.shouldReport("net", "planning"));
        assertTrue(limiter.shouldReport("net", "snapshot"));
        assertTrue(limiter.shouldReport("other", "planning"));
        now[0] = Instant.ofEpochSecond(30);
        // The window counts from the last accepted report, 0; the suppressed one at 29 does not
        // extend it, so 30 passes and 59 is again inside the new window.
        assertTrue(limiter.shouldReport("net", "planning"));
        now[0] = Instant.ofEpochSecond(59);
        assertFalse(limiter.shouldReport("net", "planning"));
        DiagnosticRateLimiter always = new DiagnosticRateLimiter(Duration.ZERO, clock);
        // A zero window reports every time, and a negative one is rejected when the limiter is
        // built.
        assertTrue(always.shouldReport("net", "planning") && always.shouldReport("net", "planning"));
        assertThrows(IllegalArgumentException.class, () -> new DiagnosticRateLimiter(Duration.ofSeconds(-1), clock));
    }
}
