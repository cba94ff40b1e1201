/*
 * Rebuilds Cable and Bus-related displays one chunk at a time and removes stale ones. On start it
 * registers for EntitiesLoadEvent and reconciles every loaded chunk that holds a Cable; after
 * that, each chunk is reconciled when its entities load. A reconcile gathers the chunk's Cables
 * and their neighbours, lets CableVisualService widen that set, adds positions touched by Buses in
 * the chunk whose outward block passes loadedCable, renders the result and then clears orphans.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.ChunkAvailabilityTracker;
import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.CableComponent;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;
import tr.pelrodor.vanillaCables.domain.Direction;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

/// Reconciles Cable and Bus-owned visuals on startup and whenever a chunk's entities finish loading.
public final class CableReconciliationService implements LifecycleService, Listener {
    private final JavaPlugin plugin;
    private final ComponentRepository repository;
    private final ChunkAvailabilityTracker tracker;
    private final CableVisualService visuals;
    /**
     * Decides whether a Bus's outward block counts as a loaded Cable.
     */
    private final Predicate<BlockPosition> loadedCable;

    public CableReconciliationService(
            final JavaPlugin plugin,
            final ComponentRepository repository,
            final ChunkAvailabilityTracker tracker,
            final CableVisualService visuals,
            final Predicate<BlockPosition> loadedCable) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.tracker = Objects.requireNonNull(tracker, "tracker");
        this.visuals = Objects.requireNonNull(visuals, "visuals");
        this.loadedCable = Objects.requireNonNull(loadedCable, "loadedCable");
    }

    @Override
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // A set, so a chunk with several Cables is reconciled once; chunks holding only Buses are
        // not visited here.
        final Set<ChunkPosition> loadedChunksWithCables = new HashSet<>();
        for (final CableComponent cable : repository.snapshot().cables()) {
            final ChunkPosition chunk = ChunkPosition.of(cable.position());
            if (tracker.isLoaded(chunk)) loadedChunksWithCables.add(chunk);
        }
        loadedChunksWithCables.forEach(this::reconcile);
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onEntitiesLoad(final EntitiesLoadEvent event) {
        // Runs once the chunk's entities are present, so orphan removal can see them.
        reconcile(new ChunkPosition(
                event.getWorld().getUID(),
                event.getChunk().getX(),
                event.getChunk().getZ()));
    }

    private void reconcile(final ChunkPosition chunk) {
        final World world = plugin.getServer().getWorld(chunk.worldId());
        // A chunk that unloaded before this runs is skipped.
        if (world == null || !world.isChunkLoaded(chunk.x(), chunk.z())) return;
        try {
            final List<BlockPosition> seeds = new ArrayList<>();
            for (final CableComponent cable : repository.cablesIn(chunk)) {
                seeds.add(cable.position());
                // Each neighbour is seeded as well, and it may lie in an adjacent chunk.
                for (final Direction direction : Direction.values()) direction.offset(cable.position()).ifPresent(seeds::add);
            }
            final Set<BlockPosition> affected = new HashSet<>(visuals.expand(seeds));
            for (final BusComponent bus : repository.busesIn(chunk)) {
                BusRenderService.outwardPosition(bus)
                        .filter(loadedCable)
                        .ifPresent(cable -> affected.addAll(visuals.affectedByBus(cable, bus.face().direction().opposite())));
            }
            // render is skipped when nothing was gathered, but orphan removal still runs for every
            // loaded chunk.
            if (!affected.isEmpty()) visuals.render(chunk.worldId(), affected);
            visuals.removeOrphans(chunk.worldId(), chunk.x(), chunk.z());
        } catch (final RuntimeException failure) {
            // A failure is logged with the chunk and does not stop the other chunks in start or in
            // later events.
            plugin.getLogger().log(Level.WARNING,
                    "Could not reconcile Cable visuals in chunk " + chunk.worldId() + " " + chunk.x() + "," + chunk.z(),
                    failure);
        }
    }
}
