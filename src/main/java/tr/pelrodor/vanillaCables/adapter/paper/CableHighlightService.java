/*
 * Makes every Cable of a clicked Network glow for REVEAL_TICKS, then turns the glow off. Each
 * reveal takes a new generation number and stamps it on all its member positions; the delayed
 * expiry clears only positions still holding its own number, so a later overlapping reveal keeps
 * them lit until its own expiry. The map and counter are plain fields, used from event handlers
 * and scheduler tasks that Bukkit runs on the main thread.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.cable.CableRevealPolicy;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.NetworkId;

/// Owns timed Cable reveal intervals; only the latest reveal of a Cable clears its glowing flag.
public final class CableHighlightService implements LifecycleService {
    /**
     * 100 ticks is five seconds at the server's normal 20 ticks per second.
     */
    static final long REVEAL_TICKS = 100L;

    private final JavaPlugin plugin;
    private final NetworkIndexService network;
    private final CableRenderService renderer;
    /**
     * Latest generation that lit each position; an entry leaves the map when that generation
     * expires or on stop.
     */
    private final Map<BlockPosition, Integer> revealGeneration = new HashMap<>();
    private int nextGeneration;

    public CableHighlightService(
            final JavaPlugin plugin,
            final NetworkIndexService network,
            final CableRenderService renderer) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.network = Objects.requireNonNull(network, "network");
        this.renderer = Objects.requireNonNull(renderer, "renderer");
    }

    @Override
    public void start() {
        // Live Interaction clicks call revealIfHidden directly.
    }

    @Override
    public void stop() {
        // Copied before clear, because the key set is a live view that clear would empty.
        final Set<BlockPosition> highlighted = Set.copyOf(revealGeneration.keySet());
        revealGeneration.clear();
        setGlowing(highlighted, false);
    }

    /// Starts a fresh five-second reveal interval for an eligible existing Network.
    public boolean revealIfHidden(final BlockPosition clickedCable) {
        final Optional<NetworkId> networkId = network.index().networkOf(clickedCable);
        // A position outside any Network is never revealed, and the call reports false.
        if (networkId.isEmpty()) return false;
        final Set<BlockPosition> members = network.index().cablesInNetwork(networkId.get());
        final World world = plugin.getServer().getWorld(clickedCable.worldId());
        // The policy receives a test that treats a position as covered when its block is neither
        // empty nor liquid.
        if (world == null || !CableRevealPolicy.shouldReveal(members, position -> {
            final Block block = world.getBlockAt(position.x(), position.y(), position.z());
            return !block.isEmpty() && !block.isLiquid();
        })) {
            return false;
        }

        // Pre-increment makes the first generation 1.
        final int generation = ++nextGeneration;
        members.forEach(position -> revealGeneration.put(position, generation));
        renderer.setGlowing(clickedCable.worldId(), members, true);
        // Example: a reveal takes generation 1 and a re-click two seconds later takes generation
        // 2; the first expiry finds 2 and leaves the glow on, and the second expiry clears it.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> expire(members, generation), REVEAL_TICKS);
        return true;
    }

    private void expire(final Set<BlockPosition> members, final int generation) {
        final Set<BlockPosition> expired = new HashSet<>();
        for (final BlockPosition position : members) {
            // remove(key, value) removes the entry only when the position still maps to this
            // generation.
            if (revealGeneration.remove(position, generation)) expired.add(position);
        }
        setGlowing(expired, false);
    }

    private void setGlowing(final Set<BlockPosition> positions, final boolean glowing) {
        // Calls the renderer once per distinct world in the set; an empty set makes no call.
        positions.stream().map(BlockPosition::worldId).distinct().forEach(worldId ->
                renderer.setGlowing(worldId, positions, glowing));
    }
}
