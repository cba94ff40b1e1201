/*
 * Mirrors Bukkit world and chunk load state into a ChunkAvailabilityTracker, so other code can ask
 * whether a position is loaded without touching the world. start registers this listener and then
 * seeds the tracker from every world and chunk the server already has loaded, because load events
 * fired before registration are never seen here. After that, the four event handlers apply each
 * load or unload as it happens. stop unregisters the handlers before clearing the tracker, so no
 * late event refills it.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.ChunkAvailabilityTracker;
import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;

/** Common Bukkit event adapter that keeps the pure availability state synchronized. */
public final class WorldChunkTrackingService implements LifecycleService, Listener {

    private final JavaPlugin plugin;
    private final ChunkAvailabilityTracker tracker;

    public WorldChunkTrackingService(JavaPlugin plugin, ChunkAvailabilityTracker tracker) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.tracker = Objects.requireNonNull(tracker, "tracker");
    }

    @Override
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getServer().getWorlds().forEach(this::seedWorld);
    }

    /**
     * Marks the world loaded, then records each chunk currently loaded in it; runs at startup for
     * every world and again whenever a world loads later.
     */
    private void seedWorld(World world) {
        tracker.worldLoaded(world.getUID());
        for (Chunk chunk : world.getLoadedChunks()) {
            tracker.chunkLoaded(new ChunkPosition(world.getUID(), chunk.getX(), chunk.getZ()));
        }
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        seedWorld(event.getWorld());
    }

    // MONITOR with ignoreCancelled: a world whose unload another plugin cancels stays loaded.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldUnload(WorldUnloadEvent event) {
        // The tracker also drops every chunk recorded for this world, so no separate per-chunk
        // cleanup is needed here.
        tracker.worldUnloaded(event.getWorld().getUID());
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        tracker.chunkLoaded(chunkPosition(event.getChunk()));
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        tracker.chunkUnloaded(chunkPosition(event.getChunk()));
    }

    /**
     * Builds the key from the chunk's own world, so chunks with the same coordinates in different
     * worlds stay distinct in the tracker.
     */
    private ChunkPosition chunkPosition(Chunk chunk) {
        return new ChunkPosition(chunk.getWorld().getUID(), chunk.getX(), chunk.getZ());
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
        tracker.clear();
    }
}
