/*
 * Builds a TransportPlan from a PassSnapshot without touching live inventories. For each network
 * it copies every inventory into a mutable InventoryModel and every endpoint budget into a map. It
 * then walks input Buses in routing order and each input's slots in ascending index, sending items
 * to the first output in routing order that passes filters, container rules and simulated
 * capacity. Each move reserves stock and space in the models and costs one budget unit on both
 * Buses, so later moves in the same pass see earlier ones.
 */
package tr.pelrodor.vanillaCables.application.transport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import tr.pelrodor.vanillaCables.application.bus.FilterItem;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/**
 * Plans transfers from an immutable snapshot and a mutable model that reserves capacity.
 */
public final class TransportPlanner {
    /**
     * Sorts by priority from highest to lowest, then by the natural order of busId().value() to
     * break ties. Example: priorities 5, 1 and 5 with ids b, a and a sort as (5, a), (5, b), (1,
     * a).
     */
    private static final Comparator<EndpointSnapshot> ROUTING_ORDER =
            Comparator.comparingInt(EndpointSnapshot::priority).reversed()
                    .thenComparing(endpoint -> endpoint.busId().value());

    private TransportPlanner() {
    }

    /**
     * A network that throws is recorded as a failure, its partial moves are dropped, and the
     * remaining networks are still planned.
     */
    public static TransportPlan plan(PassSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        List<PlannedMove> moves = new ArrayList<>();
        List<TransportPlan.PlanFailure> failures = new ArrayList<>();
        for (NetworkSnapshot network : snapshot.networks()) {
            try {
                // The separate per-network list is what keeps a failed network's moves out of the
                // shared result.
                List<PlannedMove> networkMoves = new ArrayList<>();
                planNetwork(network, networkMoves);
                moves.addAll(networkMoves);
            } catch (RuntimeException failure) {
                // The reason is the exception's simple class name and message, for example
                // "IllegalStateException: Planned extraction exceeds simulated stock"; a null
                // message appears as "null".
                failures.add(new TransportPlan.PlanFailure(
                        network.network(), failure.getClass().getSimpleName() + ": " + failure.getMessage()));
            }
        }
        return new TransportPlan(moves, failures);
    }

    private static void planNetwork(NetworkSnapshot network, List<PlannedMove> moves) {
        List<EndpointSnapshot> inputs = endpoints(network, BusMode.INPUT);
        List<EndpointSnapshot> outputs = endpoints(network, BusMode.OUTPUT);
        // Without at least one input and one output no move is possible, so the network adds
        // neither moves nor a failure.
        if (inputs.isEmpty() || outputs.isEmpty()) {
            return;
        }

        // Models are built per network, so reservations never carry across networks, even for a
        // position that appears in two of them.
        Map<BlockPosition, InventoryModel> models = new HashMap<>();
        network.inventories().forEach((position, inventory) -> models.put(position, new InventoryModel(inventory)));
        // Budgets count moves, not items: each planned move subtracts one from both the input and
        // the output Bus, whatever its amount.
        Map<ComponentId, Integer> budgets = new HashMap<>();
        // If two endpoints share a busId, the later budget overwrites the earlier one and both
        // draw from the same counter.
        for (EndpointSnapshot endpoint : network.endpoints()) {
            budgets.put(endpoint.busId(), endpoint.budget());
        }

        for (EndpointSnapshot input : inputs) {
            // An input whose container has no inventory in the snapshot gets null here, and the
            // resulting NullPointerException is recorded by plan as a failure of this network.
            InventoryModel source = models.get(input.container());
            // The key set is copied because extract removes emptied slots from the TreeMap;
            // iterating the copy in ascending index avoids concurrent modification, and planSlot
            // then sees a removed slot as null.
            for (int slotIndex : List.copyOf(source.slots.keySet())) {
                // Once this input's budget is spent, its remaining slots are not examined.
                if (budgets.get(input.busId()) <= 0) {
                    break;
                }
                planSlot(network, input, slotIndex, source, outputs, models, budgets, moves);
            }
        }
    }

    private static void planSlot(
            NetworkSnapshot network,
            EndpointSnapshot input,
            int slotIndex,
            InventoryModel source,
            List<EndpointSnapshot> outputs,
            Map<BlockPosition, InventoryModel> models,
            Map<ComponentId, Integer> budgets,
            List<PlannedMove> moves) {
        // Each iteration plans at most one move from this slot, so a large slot is split across
        // several moves. Example: 100 items with maxStackSize 64 and one empty output needs two
        // moves, 64 then 36, and two budget units on each Bus.
        while (budgets.get(input.busId()) > 0) {
            MutableSlot slot = source.slots.get(slotIndex);
            // The slot is re-read on each iteration because extract may have removed it; a drained
            // slot or one the input filter rejects ends planning for this index.
            if (slot == null || slot.available <= 0 || !input.filter().allows(slot.item)) {
                return;
            }

            boolean moved = false;
            // Outputs are tried in routing order and the first that can take anything wins; the
            // break below makes the next iteration start again from the highest-priority output.
            for (EndpointSnapshot output : outputs) {
                // An output on the input's own container is skipped, which keeps PlannedMove's
                // distinct-container rule from throwing.
                if (budgets.get(output.busId()) <= 0
                        || output.container().equals(input.container())
                        || !output.filter().allows(slot.item)) {
                    continue;
                }
                InventoryModel destination = models.get(output.container());
                // Into a Shulker Box container, any material whose lowercase name ends in
                // shulker_box is refused, and the next output is tried.
                if (!ContainerRestrictions.accepts(destination.kind, slot.item.material())) {
                    continue;
                }
                // Capacity includes stacks simulated by earlier moves in this pass, so space
                // already reserved is not offered again.
                long capacity = destination.capacityFor(slot.identity, slot.maxStackSize);
                if (capacity <= 0) {
                    continue;
                }
                // The amount is capped by the stock left in the slot, the destination's room and
                // one full stack. Example: 100 available, capacity 20 and max 64 gives 20, while
                // 50 available, capacity 200 gives 50.
                int amount = (int) Math.min(slot.available, Math.min(capacity, slot.maxStackSize));
                moves.add(new PlannedMove(network.network(), input.busId(), output.busId(),
                        input.container(), slotIndex, output.container(), slot.identity, amount));
                // Reserving on both models at once is what makes the next capacityFor call and
                // slot check reflect this move.
                source.extract(slotIndex, amount);
                destination.insert(slot.identity, slot.maxStackSize, amount);
                budgets.merge(input.busId(), -1, Integer::sum);
                budgets.merge(output.busId(), -1, Integer::sum);
                moved = true;
                break;
            }
            // No output could take anything, so repeating would find the same answer, and the slot
            // is left for this pass.
            if (!moved) {
                return;
            }
        }
    }

    /**
     * DISABLED endpoints never reach this filter, since EndpointSnapshot rejects that mode.
     */
    private static List<EndpointSnapshot> endpoints(NetworkSnapshot network, BusMode mode) {
        return network.endpoints().stream()
                .filter(endpoint -> endpoint.mode() == mode)
                .sorted(ROUTING_ORDER)
                .toList();
    }

    /**
     * Mutable copy of one inventory, used to reserve stock and space during planning. slots holds
     * the occupied slots from the snapshot by index, insertedStacks holds new stacks placed in
     * empty slots, and emptySlots counts free slots. insert uses up emptySlots, and extract gives
     * one back when a slot empties.
     */
    private static final class InventoryModel {
        final ContainerKind kind;
        final TreeMap<Integer, MutableSlot> slots = new TreeMap<>();
        final List<SimulatedStack> insertedStacks = new ArrayList<>();
        int emptySlots;

        InventoryModel(InventorySnapshot snapshot) {
            this.kind = snapshot.kind();
            for (SlotSnapshot slot : snapshot.slots()) {
                slots.put(slot.slot(), new MutableSlot(slot));
            }
            emptySlots = snapshot.size() - slots.size();
        }

        /**
         * Adds the room left in matching snapshot slots and matching inserted stacks, measured
         * against the moving item's maxStackSize, plus one full stack per empty slot. Example: one
         * matching slot holding 40, max 64 and two empty slots gives 24 + 128 = 152; the long
         * result keeps the sum from overflowing int.
         */
        long capacityFor(SerializedItem identity, int maxStackSize) {
            long capacity = 0;
            for (MutableSlot slot : slots.values()) {
                if (slot.identity.equals(identity)) {
                    capacity += Math.max(0, maxStackSize - slot.amount);
                }
            }
            for (SimulatedStack stack : insertedStacks) {
                if (stack.identity.equals(identity)) {
                    capacity += Math.max(0, maxStackSize - stack.amount);
                }
            }
            return capacity + (long) emptySlots * maxStackSize;
        }

        /**
         * Fills in the same order that capacityFor counts: matching snapshot slots by index, then
         * matching inserted stacks, then new stacks of at most maxStackSize in empty slots.
         * Example: 100 items with max 64, no matching stack and two empty slots opens stacks of 64
         * and 36.
         */
        void insert(SerializedItem identity, int maxStackSize, int amount) {
            int remaining = amount;
            for (MutableSlot slot : slots.values()) {
                if (remaining <= 0) {
                    break;
                }
                if (slot.identity.equals(identity) && slot.amount < maxStackSize) {
                    int merged = Math.min(remaining, maxStackSize - slot.amount);
                    slot.amount += merged;
                    remaining -= merged;
                }
            }
            for (SimulatedStack stack : insertedStacks) {
                if (remaining <= 0) {
                    break;
                }
                if (stack.identity.equals(identity) && stack.amount < maxStackSize) {
                    int merged = Math.min(remaining, maxStackSize - stack.amount);
                    stack.amount += merged;
                    remaining -= merged;
                }
            }
            while (remaining > 0 && emptySlots > 0) {
                int opened = Math.min(remaining, maxStackSize);
                insertedStacks.add(new SimulatedStack(identity, opened));
                emptySlots--;
                remaining -= opened;
            }
            if (remaining > 0) {
                // Capacity is checked before insertion, so this signals an inconsistent model.
                throw new IllegalStateException("Planned insertion exceeds simulated capacity");
            }
        }

        /**
         * Fails if the slot is gone or holds too little, and the planner's caller turns that into
         * a network failure. An emptied slot is removed and counted as empty, so a later
         * capacityFor call on this model can offer that space to another input's items in the same
         * pass.
         */
        void extract(int slotIndex, int amount) {
            MutableSlot slot = slots.get(slotIndex);
            if (slot == null || slot.available < amount || slot.amount < amount) {
                throw new IllegalStateException("Planned extraction exceeds simulated stock");
            }
            slot.available -= amount;
            slot.amount -= amount;
            if (slot.amount == 0) {
                slots.remove(slotIndex);
                emptySlots++;
            }
        }
    }

    /**
     * amount is the simulated count and can rise when items are inserted into this slot, while
     * available only falls. Items moved into the slot during the pass are therefore never planned
     * out of it again.
     */
    private static final class MutableSlot {
        final SerializedItem identity;
        final FilterItem item;
        final int maxStackSize;
        int amount;
        int available;

        MutableSlot(SlotSnapshot snapshot) {
            this.identity = snapshot.identity();
            this.item = snapshot.item();
            this.maxStackSize = snapshot.maxStackSize();
            this.amount = snapshot.amount();
            this.available = snapshot.amount();
        }
    }

    /**
     * A stack placed in a formerly empty slot during planning; it has no slot index and can only
     * receive items, never give them up.
     */
    private static final class SimulatedStack {
        final SerializedItem identity;
        int amount;

        SimulatedStack(SerializedItem identity, int amount) {
            this.identity = identity;
            this.amount = amount;
        }
    }
}
