/*
 * Rearranges the contents of a 27- or 54-slot chest that an output Bus with the Format Chest
 * upgrade feeds. Requests from request() and requestAfterInstallation() go through a
 * per-destination throttle. A START decision snapshots the chest on the main thread, runs
 * ChestFormatPlanner on an async task, then returns to the main thread to apply the plan. The plan
 * is applied only if the Bus is still eligible and the chest still matches the snapshot. Each
 * finished attempt reports to the throttle, which may start another attempt or ask for a timed
 * wakeup. The running flag and the pending and wakeups maps are read and changed on the main
 * thread; stop() empties them so late async results are dropped.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.CustomModelData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.bukkit.Color;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.bus.ItemFamilyRegistry;
import tr.pelrodor.vanillaCables.application.format.ChestContentRevision;
import tr.pelrodor.vanillaCables.application.format.ChestFormatPlan;
import tr.pelrodor.vanillaCables.application.format.ChestFormatPlanner;
import tr.pelrodor.vanillaCables.application.format.ChestFormatSnapshot;
import tr.pelrodor.vanillaCables.application.format.FormatThrottle;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;

public final class ChestFormattingService implements LifecycleService {
    private final JavaPlugin plugin;
    private final ComponentRepository repository;
    private final BusContainerService containers;
    private final Supplier<PluginConfiguration> configuration;
    private final ItemFamilyRegistry families;
    private final MainThreadGuard mainThread;
    /**
     * Keyed by the chest's canonical position; its decisions drive handle() and hold the request
     * to run next for each destination.
     */
    private final FormatThrottle<BlockPosition, FormatRequest> throttle = new FormatThrottle<>();
    /**
     * Holds each in-flight attempt's snapshot by request id, from beginAttempt() until the
     * main-thread completion task removes it.
     */
    private final Map<Long, SnapshotContext> pending = new HashMap<>();
    /**
     * Holds at most one pending wakeup task per destination, because scheduleWakeup() keeps an
     * existing entry.
     */
    private final Map<BlockPosition, BukkitTask> wakeups = new HashMap<>();
    /**
     * Never reset, not even by stop(), so an id issued before a restart cannot match an entry
     * created after it.
     */
    private long nextRequestId;
    private boolean running;

    public ChestFormattingService(
            JavaPlugin plugin,
            ComponentRepository repository,
            BusContainerService containers,
            Supplier<PluginConfiguration> configuration,
            ItemFamilyRegistry families
    ) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.containers = Objects.requireNonNull(containers, "containers");
        this.configuration = Objects.requireNonNull(configuration, "configuration");
        this.families = Objects.requireNonNull(families, "families");
        this.mainThread = new BukkitMainThreadGuard();
    }

    @Override
    public void start() {
        mainThread.requireMainThread();
        running = true;
    }

    @Override
    public void stop() {
        mainThread.requireMainThread();
        running = false;
        wakeups.values().forEach(BukkitTask::cancel);
        wakeups.clear();
        throttle.clear();
        pending.clear();
    }

    /**
     * Acts only when the Bus exists, is in OUTPUT mode, has the upgrade, and currently resolves to
     * exactly this destination. Otherwise the call is a silent no-op.
     */
    public void request(ComponentId outputBusId, BlockPosition destination) {
        mainThread.requireMainThread();
        if (!running) {
            return;
        }

        Optional<BusComponent> current = repository.bus(outputBusId)
                .filter(bus -> bus.mode() == BusMode.OUTPUT)
                .filter(this::hasUpgrade)
                .filter(bus -> isFormatChest(bus, destination));
        if (current.isEmpty()) {
            return;
        }

        // afterTransfer marks the request as needing OUTPUT mode, so eligibleBus() checks the mode
        // again before snapshot and apply.
        handle(
                destination,
                throttle.request(destination, FormatRequest.afterTransfer(outputBusId), System.nanoTime(), intervalNanos())
        );
    }

    /// Requests an immediate format cycle after the upgrade was installed on the given Bus.
    ///
    /// @param busId the Bus whose upgrade was installed
    public void requestAfterInstallation(ComponentId busId) {
        mainThread.requireMainThread();
        if (!running) {
            return;
        }
        // The destination comes from the Bus itself, and afterInstallation skips the mode check,
        // so a Bus in any mode can trigger this cycle.
        repository.bus(busId)
                .filter(this::hasUpgrade)
                .flatMap(this::formatDestination)
                .ifPresent(destination -> handle(
                destination,
                throttle.requestImmediate(
                        destination,
                        FormatRequest.afterInstallation(busId),
                        System.nanoTime(),
                        intervalNanos()
                )
        ));
    }

    /**
     * On START, any pending wakeup for the destination is cancelled first so an old timer cannot
     * ask the throttle for another decision. Any other action than START or SCHEDULE does nothing.
     */
    private void handle(BlockPosition destination, FormatThrottle.Decision<FormatRequest> decision) {
        if (!running) {
            return;
        }
        switch (decision.action()) {
            case START -> {
                cancelWakeup(destination);
                beginAttempt(decision.value(), destination);
            }
            case SCHEDULE -> scheduleWakeup(destination, decision.wakeAtNanos());
            default -> {
            }
        }
    }

    private void beginAttempt(FormatRequest request, BlockPosition destination) {
        // If the Bus is no longer eligible or the chest cannot be snapshotted, attemptFinished()
        // still runs, so the throttle always learns that the attempt ended.
        Optional<SnapshotContext> context = eligibleBus(request).flatMap(bus -> snapshot(request, bus, destination));
        if (context.isEmpty()) {
            attemptFinished(destination);
            return;
        }
        SnapshotContext captured = context.get();
        long requestId = nextRequestId++;
        pending.put(requestId, captured);
        // Only the pure snapshot reaches the async task; live ItemStacks and the original contents
        // stay with the main-thread context in pending.
        ChestFormatSnapshot pureSnapshot = captured.pureSnapshot();
        try {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                Optional<ChestFormatPlan> plan;
                try {
                    plan = ChestFormatPlanner.plan(pureSnapshot);
                } catch (RuntimeException failure) {
                    // A planner exception travels back as the failure argument, so completion and
                    // the throttle update still happen on the main thread.
                    scheduleCompletion(requestId, destination, Optional.empty(), failure);
                    return;
                }
                scheduleCompletion(requestId, destination, plan, null);
            });
        } catch (IllegalStateException schedulerStopped) {
            pending.remove(requestId);
            attemptFinished(destination);
        }
    }

    /**
     * Called from the async thread, it only hands the result to a main-thread task that owns the
     * pending map and the apply step.
     */
    private void scheduleCompletion(
            long requestId,
            BlockPosition destination,
            Optional<ChestFormatPlan> plan,
            RuntimeException failure
    ) {
        try {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                SnapshotContext context = pending.remove(requestId);
                // A missing entry means stop() cleared pending and the throttle with it. The result
                // is dropped; a later start() tracks only its own attempts.
                if (context == null) {
                    return;
                }
                if (!running) {
                    return;
                }
                // An empty plan with no failure changes nothing, but the throttle is still told
                // the attempt is over.
                try {
                    if (failure != null) {
                        plugin.getLogger().log(Level.WARNING,
                                "Could not calculate a Format Chest layout for " + context.destination(),
                                failure);
                    } else if (plan.isPresent()) {
                        apply(context, plan.get());
                    }
                } finally {
                    // In a finally block, so an exception thrown by apply() still reports
                    // completion and does not leave the destination stuck in the throttle.
                    attemptFinished(destination);
                }
            });
        } catch (IllegalStateException ignored) {
            // The scheduler no longer accepts tasks; the result is dropped.
        }
    }

    private void attemptFinished(BlockPosition destination) {
        mainThread.requireMainThread();
        if (!running) {
            return;
        }
        // throttle.complete() can answer START for a request that arrived during the attempt,
        // SCHEDULE for a later wakeup, or neither.
        handle(destination, throttle.complete(destination, System.nanoTime(), intervalNanos()));
    }

    private void scheduleWakeup(BlockPosition destination, long wakeAtNanos) {
        // An existing wakeup is kept, so repeated SCHEDULE decisions do not stack timers.
        if (wakeups.containsKey(destination)) {
            return;
        }
        long remaining = remainingNanos(wakeAtNanos, System.nanoTime());
        long tickNanos = TimeUnit.MILLISECONDS.toNanos(50L);
        // Rounds the remaining time up to whole 50 ms ticks. For example, 120,000,000 ns gives 2
        // ticks with 20,000,000 ns left over, so 3 ticks.
        long delayTicks = remaining / tickNanos + (remaining % tickNanos == 0L ? 0 : 1);
        // A deadline already reached gives 0, which is raised to 1 tick, so the wakeup always runs
        // on a later tick.
        delayTicks = Math.max(1L, delayTicks);
        try {
            BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // The entry is removed before asking the throttle, so a SCHEDULE answer can
                // register a fresh wakeup.
                wakeups.remove(destination);
                handle(destination, throttle.wake(destination, System.nanoTime(), intervalNanos()));
            }, delayTicks);
            wakeups.put(destination, task);
        } catch (IllegalStateException ignored) {
            // The scheduler no longer accepts tasks; no wakeup is scheduled.
        }
    }

    private void cancelWakeup(BlockPosition destination) {
        BukkitTask task = wakeups.remove(destination);
        if (task != null) {
            task.cancel();
        }
    }

    private long intervalNanos() {
        // Reads the configuration on every call, so a changed cooldown applies to the next
        // throttle decision.
        return TimeUnit.SECONDS.toNanos(configuration.get().formatChestCooldownSeconds());
    }

    /**
     * Returns 0 for past or current deadlines and Long.MAX_VALUE when the difference overflows a
     * long, for example a deadline near Long.MAX_VALUE with a very negative current time.
     */
    private static long remainingNanos(long wakeAtNanos, long nowNanos) {
        if (wakeAtNanos <= nowNanos) {
            return 0L;
        }
        try {
            return Math.subtractExact(wakeAtNanos, nowNanos);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    private boolean isFormatChest(BusComponent bus, BlockPosition destination) {
        return formatDestination(bus).filter(destination::equals).isPresent();
    }

    /**
     * Empty when the inventory position resolves to no container or to an inventory that
     * formatCompatible() rejects; otherwise the target's canonical position, which is the throttle
     * key.
     */
    private Optional<BlockPosition> formatDestination(BusComponent bus) {
        return containers.resolve(bus.inventoryPosition())
                .filter(value -> formatCompatible(value.container().getInventory()))
                .map(value -> value.target().canonicalPosition());
    }

    private Optional<SnapshotContext> snapshot(FormatRequest request, BusComponent bus, BlockPosition destination) {
        Optional<BusContainerService.ResolvedContainer> resolved = containers
                .resolve(bus.inventoryPosition())
                .filter(value -> value.target().canonicalPosition().equals(destination));
        if (resolved.isEmpty()) {
            return Optional.empty();
        }
        Inventory inventory = resolved.get().container().getInventory();
        if (!formatCompatible(inventory)) {
            return Optional.empty();
        }

        // A copy of the storage contents is kept in the context for rollback in apply().
        ItemStack[] original = cloneContents(inventory.getStorageContents());
        List<ChestFormatSnapshot.Stack> stacks = new ArrayList<>();
        Map<SerializedItem, ItemStack> prototypes = new LinkedHashMap<>();
        Map<String, Integer> familySizes = new HashMap<>();
        for (int slot = 0; slot < original.length; slot++) {
            ItemStack stack = original[slot];
            if (empty(stack)) {
                continue;
            }
            ItemStack prototype = stack.clone();
            prototype.setAmount(1);
            // The identity is the serialized bytes of a one-item copy, so stacks that differ only
            // in amount share an identity.
            SerializedItem identity = SerializedItem.of(prototype.serializeAsBytes());
            // Keeps the first prototype for each identity; apply() clones it to rebuild every
            // stack the plan places.
            prototypes.putIfAbsent(identity, prototype);
            String material = stack.getType().getKey().toString();
            Set<String> stackFamilies = Set.copyOf(families.familiesOf(material));
            // Records the member count of every family the material belongs to; the planner
            // receives these sizes with the stacks.
            stackFamilies.forEach(family -> familySizes.put(family, families.members(family).size()));
            stacks.add(new ChestFormatSnapshot.Stack(
                    slot,
                    identity,
                    formattingItemType(stack, material),
                    stackFamilies,
                    stack.getAmount(),
                    stack.getMaxStackSize()
            ));
        }
        ChestFormatSnapshot pure = new ChestFormatSnapshot(inventory.getSize(), stacks, familySizes);
        return Optional.of(new SnapshotContext(
                request,
                destination,
                pure,
                original,
                Map.copyOf(prototypes),
                ChestContentRevision.fromSnapshot(pure)
        ));
    }

    private void apply(SnapshotContext context, ChestFormatPlan plan) {
        mainThread.requireMainThread();
        // Every early return below leaves the chest untouched. That happens if the size changed,
        // the Bus lost eligibility or now points elsewhere, the chest is no longer compatible, or
        // its contents differ from the snapshot.
        if (plan.inventorySize() != context.originalContents().length) {
            return;
        }
        Optional<BusComponent> currentBus = eligibleBus(context.request());
        if (currentBus.isEmpty()) {
            return;
        }
        Optional<BusContainerService.ResolvedContainer> resolved = containers
                .resolve(currentBus.get().inventoryPosition())
                .filter(value -> value.target().canonicalPosition().equals(context.destination()));
        if (resolved.isEmpty()) {
            return;
        }
        Inventory inventory = resolved.get().container().getInventory();
        if (!formatCompatible(inventory) || !contentRevision(inventory.getStorageContents()).equals(context.contentRevision())) {
            return;
        }

        // Slots that no placement fills stay null, so they become empty.
        ItemStack[] formatted = new ItemStack[plan.inventorySize()];
        for (ChestFormatPlan.Placement placement : plan.placements()) {
            ItemStack prototype = context.prototypes().get(placement.exactIdentity());
            // An unknown identity or an amount above the stack limit aborts the whole plan before
            // the inventory is written.
            if (prototype == null || placement.amount() > prototype.getMaxStackSize()) {
                return;
            }
            ItemStack stack = prototype.clone();
            stack.setAmount(placement.amount());
            formatted[placement.slot()] = stack;
        }
        try {
            inventory.setStorageContents(formatted);
        } catch (RuntimeException failure) {
            try {
                // Restores a clone of the saved contents, so the array held by the context is
                // never handed to the inventory.
                inventory.setStorageContents(cloneContents(context.originalContents()));
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            plugin.getLogger().log(Level.SEVERE,
                    "Could not apply a Format Chest layout at " + context.destination()
                            + "; the original snapshot was restored when possible",
                    failure);
        }
    }

    private boolean hasUpgrade(BusComponent bus) {
        // Exactly one installed upgrade counts; zero or any other amount does not.
        return bus.installedAmount(LogicalItemId.FORMAT_CHEST_UPGRADE) == 1;
    }

    private Optional<BusComponent> eligibleBus(FormatRequest request) {
        return repository.bus(request.busId())
                .filter(this::hasUpgrade)
                .filter(bus -> !request.requiresOutputMode() || bus.mode() == BusMode.OUTPUT);
    }

    /**
     * Accepts only CHEST-type inventories of 27 or 54 slots.
     */
    private static boolean formatCompatible(Inventory inventory) {
        return inventory.getType() == InventoryType.CHEST
                && (inventory.getSize() == 27 || inventory.getSize() == 54);
    }

    /**
     * Without custom model data the key is the material alone, such as "minecraft:stick". With it,
     * the floats, flags, strings and RGB colors are appended, so items of one material but
     * different models get different keys.
     */
    private static String formattingItemType(ItemStack stack, String material) {
        CustomModelData model = stack.getData(DataComponentTypes.CUSTOM_MODEL_DATA);
        if (model == null) {
            return material;
        }
        List<Integer> colors = model.colors().stream().map(Color::asRGB).toList();
        return material + "|floats=" + model.floats()
                + "|flags=" + model.flags()
                + "|strings=" + model.strings()
                + "|colors=" + colors;
    }

    /**
     * Builds the live revision the same way snapshot() builds identities. Each non-empty slot maps
     * to its one-item serialized identity and its amount, and the array length is the size.
     */
    private static ChestContentRevision contentRevision(ItemStack[] contents) {
        Map<Integer, ChestContentRevision.Entry> slots = new LinkedHashMap<>();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack stack = contents[slot];
            if (empty(stack)) {
                continue;
            }
            ItemStack prototype = stack.clone();
            prototype.setAmount(1);
            slots.put(slot, new ChestContentRevision.Entry(SerializedItem.of(prototype.serializeAsBytes()), stack.getAmount()));
        }
        return new ChestContentRevision(contents.length, slots);
    }

    private static ItemStack[] cloneContents(ItemStack[] contents) {
        // Empty stacks become null and every other stack is cloned, so the result shares no
        // ItemStack with the input.
        return Arrays.stream(contents)
                .map(stack -> empty(stack) ? null : stack.clone())
                .toArray(ItemStack[]::new);
    }

    private static boolean empty(ItemStack stack) {
        return stack == null || stack.isEmpty();
    }

    /**
     * requiresOutputMode is true for transfer-triggered requests and false for
     * installation-triggered ones; eligibleBus() checks the mode only when it is true.
     */
    private record FormatRequest(ComponentId busId, boolean requiresOutputMode) {
        private FormatRequest {
            Objects.requireNonNull(busId, "busId");
        }

        private static FormatRequest afterTransfer(ComponentId busId) {
            return new FormatRequest(busId, true);
        }

        private static FormatRequest afterInstallation(ComponentId busId) {
            return new FormatRequest(busId, false);
        }
    }

    private record SnapshotContext(
            FormatRequest request,
            BlockPosition destination,
            ChestFormatSnapshot pureSnapshot,
            ItemStack[] originalContents,
            Map<SerializedItem, ItemStack> prototypes,
            ChestContentRevision contentRevision
    ) {
        /**
         * Copies the array and the map, so later changes to the caller's objects do not reach the
         * stored snapshot.
         */
        private SnapshotContext {
            originalContents = cloneContents(originalContents);
            prototypes = Map.copyOf(prototypes);
        }
    }
}
