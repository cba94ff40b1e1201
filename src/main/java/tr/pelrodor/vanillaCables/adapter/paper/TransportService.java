/*
 * Runs a periodic item-transport pass over cable bus networks, with main-thread reads and writes
 * around an asynchronous planner. A timer first rebuilds the wakeup index when the repository or
 * network revision changes. It then snapshots only networks that have a dirty input and an output,
 * hands the immutable snapshot to TransportPlanner off the main thread, and applies the resulting
 * plan back on the main thread against live containers. PassGate must accept tryBegin before a
 * pass proceeds, and each exit after that reaches gate.finish unless the scheduler rejects the
 * task. DirtyInputRegistry carries which inputs to retry, and event listeners mark inputs dirty
 * through the position-to-input wakeup index.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.ShulkerBox;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.bus.ItemFamilyRegistry;
import tr.pelrodor.vanillaCables.application.bus.UpgradeEffects;
import tr.pelrodor.vanillaCables.application.feedback.DiagnosticRateLimiter;
import tr.pelrodor.vanillaCables.application.transport.ContainerKind;
import tr.pelrodor.vanillaCables.application.transport.ContainerRestrictions;
import tr.pelrodor.vanillaCables.application.transport.DirtyInputRegistry;
import tr.pelrodor.vanillaCables.application.transport.EndpointSnapshot;
import tr.pelrodor.vanillaCables.application.transport.InventorySnapshot;
import tr.pelrodor.vanillaCables.application.transport.NetworkSnapshot;
import tr.pelrodor.vanillaCables.application.transport.PassGate;
import tr.pelrodor.vanillaCables.application.transport.PassSnapshot;
import tr.pelrodor.vanillaCables.application.transport.PlannedMove;
import tr.pelrodor.vanillaCables.application.transport.ResolvedFilter;
import tr.pelrodor.vanillaCables.application.transport.SlotSnapshot;
import tr.pelrodor.vanillaCables.application.transport.TransferExecutor;
import tr.pelrodor.vanillaCables.application.transport.TransportPlan;
import tr.pelrodor.vanillaCables.application.transport.TransportPlanner;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.Direction;
import tr.pelrodor.vanillaCables.domain.NetworkId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;

/**
 * Main-thread authoritative snapshot and mutation adapter around the pure transport planner.
 */
public final class TransportService implements LifecycleService, Listener {
	/**
	 * Used as both the initial delay and the period of the pass timer, so a pass is attempted
	 * every 20 ticks.
	 */
	static final long PASS_INTERVAL_TICKS = 20L;
	private final JavaPlugin plugin;
	private final ComponentRepository repository;
	private final NetworkIndexService network;
	private final BusContainerService containers;
	private final Supplier<PluginConfiguration> configuration;
	private final BukkitFilterItems filterItems;
	private final MainThreadGuard mainThread;
	private final PassGate gate = new PassGate();
	private final DirtyInputRegistry dirtyInputs = new DirtyInputRegistry();
	private final DiagnosticRateLimiter diagnostics = new DiagnosticRateLimiter(Duration.ofSeconds(30));
	private final CueFeedbackService cues;
	private final ChestFormattingService chestFormatting;
	/**
	 * Maps every container block an input or output targets to the input ids to mark dirty when
	 * that block changes; it is replaced whole, never mutated, so listeners always read one
	 * complete immutable map.
	 */
	private Map<BlockPosition, Set<ComponentId>> inventoryWakeups = Map.of();
	/**
	 * Long.MIN_VALUE makes the first refreshEligibilityIndex call see a revision change and build
	 * the index, unless a revision is itself Long.MIN_VALUE.
	 */
	private long observedRepositoryRevision = Long.MIN_VALUE;
	private long observedNetworkRevision = Long.MIN_VALUE;
	/**
	 * Null before start and after stop; stop checks it so a second stop does not cancel twice.
	 */
	private BukkitTask passTask;

	/**
	 * Creates the transport service.
	 */
	public TransportService(
			JavaPlugin plugin,
			ComponentRepository repository,
			NetworkIndexService network,
			BusContainerService containers,
			Supplier<PluginConfiguration> configuration,
			CueFeedbackService cues,
			ItemFamilyRegistry families,
			ChestFormattingService chestFormatting) {
		this.plugin = Objects.requireNonNull(plugin, "plugin");
		this.repository = Objects.requireNonNull(repository, "repository");
		this.network = Objects.requireNonNull(network, "network");
		this.containers = Objects.requireNonNull(containers, "containers");
		this.configuration = Objects.requireNonNull(configuration, "configuration");
		this.cues = Objects.requireNonNull(cues, "cues");
		this.chestFormatting = Objects.requireNonNull(chestFormatting, "chestFormatting");
		this.filterItems = new BukkitFilterItems(families);
		this.mainThread = new BukkitMainThreadGuard();
	}

	@Override
	public void start() {
		// The index is built before the timer starts, and a rebuild marks every input dirty, so
		// the first pass attempts all inputs.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		refreshEligibilityIndex();
		passTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::beginPass,
				PASS_INTERVAL_TICKS, PASS_INTERVAL_TICKS);
	}

	@Override
	public void stop() {
		// Stopping the gate first makes any applyPlan still queued on the main thread return
		// without touching inventories.
		gate.stop();
		if (passTask != null) {
			passTask.cancel();
			passTask = null;
		}
		HandlerList.unregisterAll(this);
		dirtyInputs.clear();
		inventoryWakeups = Map.of();
		diagnostics.clear();
	}

	/**
	 * Refreshes the index before reading dirty inputs so inputs marked by a rebuild join this very
	 * pass.
	 */
	private void beginPass() {
		refreshEligibilityIndex();
		// The attempted map is captured now and later handed back to complete, so completion
		// covers exactly the inputs this pass tried.
		Map<ComponentId, Long> attemptedInputs = dirtyInputs.snapshot();
		if (attemptedInputs.isEmpty()) {
			return;
		}
		if (!gate.tryBegin()) {
			return;
		}

		Set<ComponentId> snapshotFailures = new HashSet<>();
		final PassSnapshot snapshot;
		try {
			// A whole-pass snapshot failure finishes the gate without calling complete, leaving
			// every attempted input as it was.
			snapshot = snapshotLoadedNetworks(attemptedInputs.keySet(), snapshotFailures);
		} catch (RuntimeException failure) {
			gate.finish();
			if (diagnostics.shouldReport("transport", "snapshot-pass")) {
				plugin.getLogger().log(Level.WARNING, "Could not snapshot networks for transport", failure);
			}
			return;
		}
		// With nothing routable there is no planning; attempted inputs are completed, keeping only
		// those whose network snapshot threw.
		if (snapshot.networks().isEmpty()) {
			dirtyInputs.complete(attemptedInputs, snapshotFailures);
			gate.finish();
			return;
		}
		// PassWork takes immutable copies, so the asynchronous task and the later main-thread
		// callback never share the mutable failure set.
		PassWork work = new PassWork(snapshot, attemptedInputs, snapshotFailures);
		plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
			TransportPlan plan;
			try {
				// Planning runs off the main thread and reads only the snapshot; the plan is
				// applied via scheduleOnMain because live inventories are touched there.
				plan = TransportPlanner.plan(snapshot);
			} catch (RuntimeException failure) {
				if (diagnostics.shouldReport("transport", "planning-pass")) {
					plugin.getLogger().log(Level.WARNING, "Could not plan transport pass", failure);
				}
				// On planning failure complete is skipped, so all attempted inputs stay dirty for
				// the next pass.
				scheduleOnMain(gate::finish);
				return;
			}
			scheduleOnMain(() -> {
				try {
					applyPlan(plan);
					// Inputs of networks that moved items or failed stay dirty so later passes
					// keep draining them; inputs whose snapshot threw are kept too.
					Set<ComponentId> retained = retainedInputs(work.snapshot(), plan);
					retained.addAll(work.snapshotFailures());
					dirtyInputs.complete(work.attemptedInputs(), retained);
				} finally {
					gate.finish();
				}
			});
		});
	}

	/**
	 * Swallows the rejection the scheduler raises once the plugin is disabled, which also drops
	 * the queued work.
	 */
	private void scheduleOnMain(Runnable work) {
		try {
			plugin.getServer().getScheduler().runTask(plugin, work);
		} catch (IllegalStateException ignored) {
			// The scheduler rejects tasks once the plugin is disabled.
		}
	}
	/**
	 * Builds immutable transfer snapshots by reading loaded containers on the main thread.
	 */
	private PassSnapshot snapshotLoadedNetworks(Set<ComponentId> dirtyInputIds, Set<ComponentId> snapshotFailures) {
		// Outputs are always collected, but an input only when dirty; for a network with dirty
		// input A, clean input B and output C, the snapshot holds A and C. Buses with no network
		// are skipped.
		mainThread.requireMainThread();
		PluginConfiguration currentConfiguration = configuration.get();
		Map<NetworkId, List<BusComponent>> members = new LinkedHashMap<>();
		for (BusComponent bus : repository.buses()) {
			if (bus.mode() == BusMode.DISABLED) {
				continue;
			}
			if (bus.mode() == BusMode.INPUT && !dirtyInputIds.contains(bus.id())) {
				continue;
			}
			network.index().networkOfBus(bus.id())
					.ifPresent(id -> members.computeIfAbsent(id, ignored -> new ArrayList<>()).add(bus));
		}

		List<NetworkSnapshot> networks = new ArrayList<>();
		// Shared across all networks of the pass, so a container position is resolved at most once
		// per pass, including positions that resolved to nothing.
		Map<BlockPosition, Optional<BusContainerService.ResolvedContainer>> resolvedContainers = new HashMap<>();
		members.forEach((networkId, buses) -> {
			boolean hasInput = buses.stream().anyMatch(bus -> bus.mode() == BusMode.INPUT);
			boolean hasOutput = buses.stream().anyMatch(bus -> bus.mode() == BusMode.OUTPUT);
			// A network needs at least one selected input and one output to be worth snapshotting.
			if (!hasInput || !hasOutput) {
				return;
			}
			try {
				snapshotNetwork(networkId, buses, currentConfiguration, resolvedContainers).ifPresent(networks::add);
			} catch (RuntimeException failure) {
				// Only the selected input buses of the failing network are recorded, so they stay
				// dirty while other networks proceed.
				buses.stream().filter(bus -> bus.mode() == BusMode.INPUT)
						.forEach(bus -> snapshotFailures.add(bus.id()));
				if (diagnostics.shouldReport(networkId.toString(), "snapshot")) {
					plugin.getLogger().log(Level.WARNING,
							"Skipping transport for one network this pass: " + networkId, failure);
				}
			}
		});
		return new PassSnapshot(networks);
	}

	/**
	 * Rebuilds only when either revision moved. Each input wakes itself for its own target blocks;
	 * each output wakes every input on its network. With inputs I1 and I2 and an output at chest P
	 * on one network, P maps to {I1, I2}.
	 */
	private void refreshEligibilityIndex() {
		mainThread.requireMainThread();
		long repositoryRevision = repository.revision();
		long networkRevision = network.index().revision();
		if (repositoryRevision == observedRepositoryRevision && networkRevision == observedNetworkRevision) {
			return;
		}
		// O(buses + resolved container blocks) per repository/network revision; never per scheduler pass.
		Map<NetworkId, Set<ComponentId>> inputsByNetwork = new HashMap<>();
		// Inputs without a network are still collected here, so they get wakeups for their own
		// blocks and are marked dirty on rebuild.
		List<BusComponent> inputs = new ArrayList<>();
		for (BusComponent bus : repository.buses()) {
			if (bus.mode() != BusMode.INPUT) continue;
			inputs.add(bus);
			network.index().networkOfBus(bus.id()).ifPresent(networkId ->
					inputsByNetwork.computeIfAbsent(networkId, ignored -> new LinkedHashSet<>()).add(bus.id()));
		}
		Map<BlockPosition, Set<ComponentId>> wakeups = new HashMap<>();
		for (BusComponent input : inputs) {
			addWakeups(wakeups, targetBlocks(input), Set.of(input.id()));
		}
		// An output whose network has no inputs finds no entry in inputsByNetwork and adds no
		// wakeups.
		for (BusComponent output : repository.buses()) {
			if (output.mode() != BusMode.OUTPUT) continue;
			network.index().networkOfBus(output.id()).map(inputsByNetwork::get).ifPresent(inputIds ->
					addWakeups(wakeups, targetBlocks(output), inputIds));
		}
		// Each set is copied immutably before the map is published, so later builder changes
		// cannot leak into what listeners read.
		Map<BlockPosition, Set<ComponentId>> immutableWakeups = new HashMap<>();
		wakeups.forEach((position, inputIds) -> immutableWakeups.put(position, Set.copyOf(inputIds)));
		inventoryWakeups = Map.copyOf(immutableWakeups);
		// Every input is marked dirty on rebuild, because a changed layout can open routes no
		// event reported.
		dirtyInputs.markAll(inputs.stream().map(BusComponent::id).toList());
		observedRepositoryRevision = repositoryRevision;
		observedNetworkRevision = networkRevision;
	}

	/**
	 * Returns every block of the resolved target (both halves of a double chest, for example), or
	 * the bus's own inventory position when nothing resolves.
	 */
	private Set<BlockPosition> targetBlocks(BusComponent bus) {
		return containers.resolve(bus.inventoryPosition())
				.map(resolved -> resolved.target().blocks()).orElseGet(() -> Set.of(bus.inventoryPosition()));
	}
	private static void addWakeups(Map<BlockPosition, Set<ComponentId>> wakeups,
			Collection<BlockPosition> positions, Collection<ComponentId> inputIds) {
		for (BlockPosition position : positions) {
			wakeups.computeIfAbsent(position, ignored -> new LinkedHashSet<>()).addAll(inputIds);
		}
	}

	/**
	 * Buses whose container does not resolve are dropped, which can leave the network without an
	 * input or output and yield empty.
	 */
	private Optional<NetworkSnapshot> snapshotNetwork(NetworkId networkId, List<BusComponent> buses,
			PluginConfiguration currentConfiguration,
			Map<BlockPosition, Optional<BusContainerService.ResolvedContainer>> resolvedContainers) {
		List<EndpointSnapshot> endpoints = new ArrayList<>();
		Map<BlockPosition, InventorySnapshot> inventories = new HashMap<>();
		for (BusComponent bus : buses) {
			Optional<BusContainerService.ResolvedContainer> resolved =
					resolvedContainers.computeIfAbsent(bus.inventoryPosition(), containers::resolve);
			if (resolved.isEmpty()) continue;
			BlockPosition canonical = resolved.get().target().canonicalPosition();
			// Buses reaching one container through different blocks share a canonical position, so
			// that inventory is read once per network.
			if (!inventories.containsKey(canonical)) {
				inventories.put(canonical, snapshotInventory(canonical, resolved.get().container()));
			}
			endpoints.add(new EndpointSnapshot(bus.id(), bus.mode(), bus.priority().value(),
					UpgradeEffects.transferBudget(bus, currentConfiguration), resolveFilter(bus), canonical));
		}
		boolean routable = endpoints.stream().anyMatch(endpoint -> endpoint.mode() == BusMode.INPUT)
				&& endpoints.stream().anyMatch(endpoint -> endpoint.mode() == BusMode.OUTPUT);
		return routable ? Optional.of(new NetworkSnapshot(networkId, endpoints, inventories)) : Optional.empty();
	}

	/**
	 * Only non-empty slots are listed, each with its real slot index; size is stored separately
	 * because empty slots are omitted.
	 */
	private InventorySnapshot snapshotInventory(BlockPosition canonical, Container container) {
		Inventory inventory = container.getInventory();
		int size = inventory.getSize();
		List<SlotSnapshot> slots = new ArrayList<>();
		for (int slot = 0; slot < size; slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack == null || stack.isEmpty()) continue;
			SerializedItem template = filterItems.template(stack);
			slots.add(new SlotSnapshot(slot, template, filterItems.describe(template, stack), stack.getAmount(),
					stack.getMaxStackSize()));
		}
		return new InventorySnapshot(canonical, kindOf(container), size, slots);
	}

	/**
	 * Pairs each filter entry with a description of its template, keeping the filter's list mode.
	 */
	private ResolvedFilter resolveFilter(BusComponent bus) {
		return new ResolvedFilter(bus.filter().listMode(), bus.filter().entries().stream()
				.map(entry -> new ResolvedFilter.ResolvedEntry(entry, filterItems.describe(entry.template()))).toList());
	}

	private void applyPlan(TransportPlan plan) {
		mainThread.requireMainThread();
		// A plan that returns after stop is dropped without touching any container.
		if (gate.stopped()) {
			return;
		}
		plan.failures().forEach(failure -> {
			if (diagnostics.shouldReport(failure.network().toString(), "planning")) {
				plugin.getLogger().warning("Transport planning failed for network "
						+ failure.network() + ": " + failure.reason());
			}
		});
		// LinkedHashMap keeps networks in first-move order, and each list keeps the plan's move
		// order.
		Map<NetworkId, List<PlannedMove>> byNetwork = new LinkedHashMap<>();
		for (PlannedMove move : plan.moves()) {
			byNetwork.computeIfAbsent(move.network(), ignored -> new ArrayList<>()).add(move);
		}
		List<PlannedMove> successfulMoves = new ArrayList<>();
		byNetwork.forEach((networkId, moves) -> {
			// A throw aborts only the remaining moves of this network; moves already applied stay
			// applied and still receive cues.
			try {
				for (PlannedMove move : moves) {
					if (applyMove(move)) {
						successfulMoves.add(move);
						// Marking the destination wakes inputs that read from it and inputs of
						// networks outputting there, so chained transfers progress next pass.
						markChangedPosition(move.destinationContainer());
					}
				}
			} catch (RuntimeException failure) {
				if (diagnostics.shouldReport(networkId.toString(), "application")) {
					plugin.getLogger().log(Level.WARNING,
							"Transport failed for network " + networkId + "; other networks continue", failure);
				}
			}
		});
		// Cues and formatting requests run once, after all networks, and only for moves that
		// actually moved items.
		cues.transport(successfulMoves);
		successfulMoves.forEach(move -> chestFormatting.request(move.outputBus(), move.destinationContainer()));
	}

	/**
	 * If the plan moved items on N1 and failed on N2, every input endpoint of N1 and N2 is
	 * retained; a network with neither is completed.
	 */
	private static Set<ComponentId> retainedInputs(PassSnapshot snapshot, TransportPlan plan) {
		Set<ComponentId> retained = new HashSet<>();
		Set<NetworkId> activeNetworks = new HashSet<>();
		plan.moves().forEach(move -> activeNetworks.add(move.network()));
		Set<NetworkId> failedNetworks = new HashSet<>();
		plan.failures().forEach(failure -> failedNetworks.add(failure.network()));
		snapshot.networks().stream()
				.filter(network -> activeNetworks.contains(network.network())
						|| failedNetworks.contains(network.network()))
				.flatMap(network -> network.endpoints().stream())
				.filter(endpoint -> endpoint.mode() == BusMode.INPUT)
				.forEach(endpoint -> retained.add(endpoint.busId()));
		return retained;
	}

	/**
	 * Marks any changed player/machine container as dirty without a block or chunk scan.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onInventoryClick(InventoryClickEvent event) {
		markChangedInventory(event.getView().getTopInventory());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onInventoryDrag(InventoryDragEvent event) {
		// Raw slots below the top size belong to the container; for a 27-slot chest, a drag over
		// raw slots 30 and 31 touches only the player inventory and marks nothing.
		int topSize = event.getView().getTopInventory().getSize();
		if (event.getRawSlots().stream().anyMatch(slot -> slot < topSize)) {
			markChangedInventory(event.getView().getTopInventory());
		}
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onInventoryMove(InventoryMoveItemEvent event) {
		// Hopper-style moves change both ends, so both are marked.
		markChangedInventory(event.getSource());
		markChangedInventory(event.getDestination());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onInventoryPickup(InventoryPickupItemEvent event) {
		markChangedInventory(event.getInventory());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBlockPlace(BlockPlaceEvent event) {
		// Placing a block beside a container can change what it merges with or how it resolves,
		// hence the neighbourhood mark.
		markChangedContainerNeighborhood(position(event.getBlockPlaced().getLocation()));
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {
		markChangedContainerNeighborhood(position(event.getBlock().getLocation()));
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onFurnaceSmelt(FurnaceSmeltEvent event) {
		// The furnace is marked by its block position because the smelt changes its contents
		// without a click.
		markChangedPosition(position(event.getBlock().getLocation()));
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBrew(BrewEvent event) {
		markChangedInventory(event.getContents());
	}

	/**
	 * Positions absent from the wakeup index mark nothing, so unrelated inventories cost only a
	 * lookup.
	 */
	private void markChangedInventory(Inventory inventory) {
		// O(changed container blocks): point marks only; never a block, chunk, radius, or whole-network scan.
		for (BlockPosition position : inventoryPositions(inventory)) {
			markChangedPosition(position);
		}
	}

	private void markChangedPosition(BlockPosition position) {
		// O(matching inputs): output point marks affect only inputs on the same physical network.
		dirtyInputs.markAll(inventoryWakeups.getOrDefault(position, Set.of()));
	}

	/**
	 * Marks the block itself and each neighbour that Direction.offset yields; an empty offset
	 * skips that side.
	 */
	private void markChangedContainerNeighborhood(BlockPosition position) {
		// A placed/broken block can change only the adjacency of its direct neighbours.
		markChangedPosition(position);
		for (Direction direction : Direction.values()) {
			direction.offset(position).ifPresent(this::markChangedPosition);
		}
	}

	/**
	 * Holder positions are preferred; the inventory location is used only when the holder gave
	 * none and its world is present.
	 */
	private static Set<BlockPosition> inventoryPositions(Inventory inventory) {
		Set<BlockPosition> positions = new LinkedHashSet<>();
		addHolderPositions(inventory.getHolder(), positions);
		org.bukkit.Location location = inventory.getLocation();
		if (positions.isEmpty() && location != null && location.getWorld() != null) {
			positions.add(position(location));
		}
		return positions;
	}

	private static void addHolderPositions(InventoryHolder holder, Set<BlockPosition> positions) {
		// A double chest has no single block, so both halves are added recursively.
		if (holder instanceof DoubleChest doubleChest) {
			addHolderPositions(doubleChest.getLeftSide(), positions);
			addHolderPositions(doubleChest.getRightSide(), positions);
			return;
		}
		if (holder instanceof org.bukkit.block.BlockState state) {
			positions.add(position(state.getLocation()));
		}
	}

	private static BlockPosition position(org.bukkit.Location location) {
		return new BlockPosition(location.getWorld().getUID(), location.getBlockX(),
				location.getBlockY(), location.getBlockZ());
	}

	/**
	 * The compact constructor replaces both arguments with immutable copies before the fields are
	 * set.
	 */
	private record PassWork(PassSnapshot snapshot, Map<ComponentId, Long> attemptedInputs,
			Set<ComponentId> snapshotFailures) {
		private PassWork {
			attemptedInputs = Map.copyOf(attemptedInputs);
			snapshotFailures = Set.copyOf(snapshotFailures);
		}
	}
	/**
	 * Applies one planned move against the live source and destination containers.
	 */
	private boolean applyMove(PlannedMove move) {
		Optional<Container> source = liveContainer(move.sourceContainer());
		Optional<Container> destination = liveContainer(move.destinationContainer());
		if (source.isEmpty() || destination.isEmpty()) {
			return false;
		}
		ItemStack identityStack = filterItems.stack(move.identity());
		// Destination acceptance is checked by item key, so a shulker-box destination can reject
		// items a generic container would take.
		if (!ContainerRestrictions.accepts(kindOf(destination.get()),
				identityStack.getType().getKey().toString())) {
			return false;
		}
		return TransferExecutor.execute(move,
				new LiveSource(source.get().getInventory(), filterItems),
				new LiveDestination(destination.get().getInventory(), identityStack)).moved() > 0;
	}

	/**
	 * The resolution must still have the planned canonical position; if the container now resolves
	 * to another canonical block, the move is skipped.
	 */
	private Optional<Container> liveContainer(BlockPosition canonical) {
		return containers.resolve(canonical)
				.filter(resolved -> resolved.target().canonicalPosition().equals(canonical))
				.map(BusContainerService.ResolvedContainer::container);
	}

	private static ContainerKind kindOf(Container container) {
		return container instanceof ShulkerBox ? ContainerKind.SHULKER_BOX : ContainerKind.GENERIC;
	}

	private record LiveSource(Inventory inventory, BukkitFilterItems filterItems) implements TransferExecutor.SourceSlots {
		@Override
		public Optional<TransferExecutor.StackView> stackAt(int slot) {
			// Slots past the current size read as empty instead of failing, which covers an
			// inventory that shrank since planning.
			if (slot >= inventory.getSize()) return Optional.empty();
			ItemStack stack = inventory.getItem(slot);
			if (stack == null || stack.isEmpty()) return Optional.empty();
			SerializedItem identity = filterItems.template(stack);
			return Optional.of(new TransferExecutor.StackView(identity, stack.getAmount()));
		}

		@Override
		public void shrink(int slot, int amount) {
			ItemStack stack = inventory.getItem(slot);
			// Throws when the slot holds fewer items than the plan removes, e.g. 3 present but 5
			// requested, so the executor never takes phantom items.
			if (stack == null || stack.getAmount() < amount) {
				throw new IllegalStateException("Source slot changed while applying a move");
			}
			// Removing the whole amount clears the slot instead of leaving a zero-sized stack.
			if (stack.getAmount() == amount) {
				inventory.setItem(slot, null);
			} else {
				stack.setAmount(stack.getAmount() - amount);
				inventory.setItem(slot, stack);
			}
		}
	}

	private record LiveDestination(Inventory inventory, ItemStack identityStack) implements TransferExecutor.Destination {
		@Override
		public int insert(int amount) {
			// Cloning keeps the shared identity stack's amount unchanged across inserts.
			ItemStack offered = identityStack.clone();
			offered.setAmount(amount);
			Map<Integer, ItemStack> leftover = inventory.addItem(offered);
			// addItem reports what did not fit; offering 64 with 10 left over returns 54 inserted.
			int rejected = leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
			return amount - rejected;
		}

		@Override
		public void retract(int amount) {
			// Takes back up to the given amount of matching items by removal, wherever they landed
			// in the inventory.
			ItemStack recovered = identityStack.clone();
			recovered.setAmount(amount);
			inventory.removeItem(recovered);
		}
	}

}
