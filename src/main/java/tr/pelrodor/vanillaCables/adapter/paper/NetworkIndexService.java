/*
 * Keeps an in-memory NetworkIndex of cables and bus endpoints, limited to components whose chunks
 * are loaded, and fills it from the ComponentRepository. start registers the chunk and world
 * listeners, then seeds the index from a repository snapshot filtered by the
 * ChunkAvailabilityTracker. Chunk load and unload events add or remove the components the
 * repository lists for that chunk, and a world unload removes every component in that world.
 * Callers report placements and removals directly through the placed and removed methods. stop
 * unregisters the listeners and empties the index.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.ChunkAvailabilityTracker;
import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.bus.ContainerAccess;
import tr.pelrodor.vanillaCables.application.network.BusActivation;
import tr.pelrodor.vanillaCables.application.network.BusEndpoint;
import tr.pelrodor.vanillaCables.application.network.NetworkIndex;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusInactiveReason;
import tr.pelrodor.vanillaCables.domain.CableComponent;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

public final class NetworkIndexService implements LifecycleService, Listener {
	private final JavaPlugin plugin;
	private final ComponentRepository repository;
	private final ChunkAvailabilityTracker tracker;
	private final ContainerAccess containers;
	/**
	 * Owned by this service and handed out through index(); stop clears it, so anyone holding the
	 * reference sees it empty afterwards.
	 */
	private final NetworkIndex index = new NetworkIndex();

	public NetworkIndexService(
		JavaPlugin plugin,
		ComponentRepository repository,
		ChunkAvailabilityTracker tracker,
		ContainerAccess containers
	) {
		this.plugin = Objects.requireNonNull(plugin, "plugin");
		this.repository = Objects.requireNonNull(repository, "repository");
		this.tracker = Objects.requireNonNull(tracker, "tracker");
		this.containers = Objects.requireNonNull(containers, "containers");
	}

	public NetworkIndex index() {
		return index;
	}

	@Override
	public void start() {
		// Listeners are registered before seeding, so chunk loads fired after this point reach
		// onChunkLoad.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		for (CableComponent cable : repository.snapshot().cables()) {
			if (tracker.isLoaded(cable.position())) {
				index.addCable(cable.position());
			}
		}
		// Buses are filtered by the position of their attached inventory, the same position
		// inactiveReason checks.
		for (BusComponent bus : repository.snapshot().buses()) {
			if (tracker.isLoaded(bus.inventoryPosition())) {
				index.addBus(endpoint(bus));
			}
		}
	}

	@Override
	public void stop() {
		HandlerList.unregisterAll(this);
		index.clear();
	}

	public void cablePlaced(BlockPosition position) {
		index.addCable(position);
	}

	public void cableRemoved(BlockPosition position) {
		index.removeCable(position);
	}

	public void busPlaced(BusComponent bus) {
		index.addBus(endpoint(bus));
	}

	public void busRemoved(ComponentId id) {
		index.removeBus(id);
	}

	/**
	 * Gathers three facts and lets BusActivation pick the reason. The container lookup runs only
	 * when the attachment position is loaded, so an unloaded position is reported as such and is
	 * never queried for a container.
	 */
	public Optional<BusInactiveReason> inactiveReason(BusComponent bus) {
		boolean attachmentLoaded = tracker.isLoaded(bus.inventoryPosition());
		boolean inventoryAvailable = attachmentLoaded && containers.container(bus.inventoryPosition()).isPresent();
		boolean cableConnected = index.networkOfBus(bus.id()).isPresent();
		return BusActivation.inactiveReason(
			attachmentLoaded,
			inventoryAvailable,
			cableConnected
		);
	}

	@EventHandler
	public void onChunkLoad(ChunkLoadEvent event) {
		ChunkPosition chunk = new ChunkPosition(
			event.getWorld().getUID(),
			event.getChunk().getX(),
			event.getChunk().getZ()
		);
		repository.cablesIn(chunk).forEach(cable -> index.addCable(cable.position()));
		repository.busesIn(chunk).forEach(bus -> index.addBus(endpoint(bus)));
	}

	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		ChunkPosition chunk = new ChunkPosition(
			event.getWorld().getUID(),
			event.getChunk().getX(),
			event.getChunk().getZ()
		);
		repository.cablesIn(chunk)
			.forEach(cable -> index.removeCable(cable.position()));
		repository.busesIn(chunk).forEach(bus -> index.removeBus(bus.id()));
	}

	// MONITOR with ignoreCancelled: a world whose unload another plugin cancels stays loaded.
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onWorldUnload(WorldUnloadEvent event) {
		UUID worldId = event.getWorld().getUID();
		// Repository ids do not carry their kind, so each id is looked up as a cable first and
		// treated as a bus otherwise. Cables leave the index by position and buses by id.
		for (ComponentId id : repository.componentIdsInWorld(worldId)) {
			repository.cable(id).ifPresentOrElse(
				cable -> index.removeCable(cable.position()),
				() -> index.removeBus(id)
			);
		}
	}

	/**
	 * Reduces a bus to the id, inventory position and face that the index works with.
	 */
	private static BusEndpoint endpoint(BusComponent bus) {
		return new BusEndpoint(bus.id(), bus.inventoryPosition(), bus.face());
	}
}
