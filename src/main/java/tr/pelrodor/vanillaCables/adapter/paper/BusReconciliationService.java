/*
 * Keeps bus display entities in line with stored bus records, chunk by chunk. On start it
 * reconciles once for each loaded chunk that holds a bus, and after that it reconciles whenever a
 * chunk's entities load. Reconciling a chunk re-renders the buses whose visuals reach into it,
 * whether they sit in that chunk or in one of its four side neighbours, then deletes visual
 * entities there whose bus is no longer stored.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.ChunkAvailabilityTracker;
import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

public final class BusReconciliationService implements LifecycleService, Listener {
    private final JavaPlugin plugin;
    private final ComponentRepository repository;
    private final ChunkAvailabilityTracker tracker;
    private final BusRenderService renderer;

    public BusReconciliationService(
            JavaPlugin plugin,
            ComponentRepository repository,
            ChunkAvailabilityTracker tracker,
            BusRenderService renderer
    ) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.tracker = Objects.requireNonNull(tracker, "tracker");
        this.renderer = Objects.requireNonNull(renderer, "renderer");
    }

    @Override
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Collecting chunks in a set first means a chunk with many buses is reconciled only once.
        Set<ChunkPosition> loadedChunksWithBuses = new HashSet<>();
        for (BusComponent bus : repository.snapshot().buses()) {
            ChunkPosition chunk = ChunkPosition.of(bus.inventoryPosition());
            if (tracker.isLoaded(chunk)) {
                loadedChunksWithBuses.add(chunk);
            }
        }
        loadedChunksWithBuses.forEach(this::reconcile);
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // Entities are loaded at this point, so existing visual entities can be matched against
        // stored buses.
        reconcile(new ChunkPosition(
                event.getWorld().getUID(), event.getChunk().getX(), event.getChunk().getZ()
        ));
    }

    // Re-renders buses whose visuals reach into the chunk and removes visuals without a stored bus.
    private void reconcile(ChunkPosition chunk) {
        World world = plugin.getServer().getWorld(chunk.worldId());
        // An unknown world or an unloaded chunk is skipped, since its entities cannot be
        // inspected.
        if (world == null || !world.isChunkLoaded(chunk.x(), chunk.z())) {
            return;
        }
        try {
            // The linked set keeps the order found and removes duplicates, so each bus is
            // reconciled at most once per chunk.
            Set<BusComponent> candidates = new LinkedHashSet<>(repository.busesIn(chunk));
            // Only the four side neighbours are searched, so a bus in a diagonal chunk whose
            // visuals reach here is not re-rendered by this pass.
            for (ChunkPosition neighbor : neighbors(chunk)) {
                for (BusComponent bus : repository.busesIn(neighbor)) {
                    if (BusRenderService.visualChunks(bus).contains(chunk)) {
                        candidates.add(bus);
                    }
                }
            }
            for (BusComponent bus : candidates) {
                // A bus is re-rendered only when its own inventory chunk is loaded, even if its
                // visuals extend into this chunk.
                if (tracker.isLoaded(bus.inventoryPosition())) {
                    renderer.reconcile(bus);
                }
            }
            // Any visual entity in the chunk whose owner id has no stored bus is removed.
            renderer.removeOrphans(
                    chunk.worldId(), chunk.x(), chunk.z(),
                    id -> repository.bus(id).isPresent()
            );
        } catch (RuntimeException failure) {
            // A failure is logged per chunk, so one bad chunk does not stop the start-up loop from
            // reconciling the rest.
            plugin.getLogger().log(
                    Level.WARNING,
                    "Could not reconcile Bus visuals in chunk "
                            + chunk.worldId() + " " + chunk.x() + "," + chunk.z(),
                    failure
            );
        }
    }

    private static Set<ChunkPosition> neighbors(ChunkPosition chunk) {
        return Set.of(
                new ChunkPosition(chunk.worldId(), chunk.x() + 1, chunk.z()),
                new ChunkPosition(chunk.worldId(), chunk.x() - 1, chunk.z()),
                new ChunkPosition(chunk.worldId(), chunk.x(), chunk.z() + 1),
                new ChunkPosition(chunk.worldId(), chunk.x(), chunk.z() - 1)
        );
    }
}
