/*
 * Binds a renderer to one cable predicate and one bus-attachment source, so callers pass only a
 * changed position, a position set or a chunk. The planner works out which positions a change
 * affects and which parts to draw, and the renderer clears and respawns their entities. The same
 * loadedCable predicate serves as the planner's cable test, the renderer's hitbox test and the
 * orphan check.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import tr.pelrodor.vanillaCables.application.cable.CableRenderPlanner;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.Direction;

public final class CableVisualService {
    private final CableRenderService renderer;
    private final Predicate<BlockPosition> loadedCable;
    private final CableRenderPlanner.BusAttachments busAttachments;

    public CableVisualService(CableRenderService renderer, Predicate<BlockPosition> loadedCable, CableRenderPlanner.BusAttachments busAttachments) {
        this.renderer = Objects.requireNonNull(renderer, "renderer");
        this.loadedCable = Objects.requireNonNull(loadedCable, "loadedCable");
        this.busAttachments = Objects.requireNonNull(busAttachments, "busAttachments");
    }

    public void aroundCable(BlockPosition changed) {
        render(changed.worldId(), affectedByCable(changed));
    }

    /**
     * Same flow as aroundCable, but the affected set comes from the planner's bus rule for this
     * cable and direction.
     */
    public void aroundBus(BlockPosition cable, Direction toward) {
        render(cable.worldId(), affectedByBus(cable, toward));
    }

    public Set<BlockPosition> affectedByCable(BlockPosition changed) {
        return CableRenderPlanner.affected(loadedCable, busAttachments, changed);
    }

    public Set<BlockPosition> affectedByBus(BlockPosition cable, Direction toward) {
        return CableRenderPlanner.affectedByBus(loadedCable, busAttachments, cable, toward);
    }

    public Set<BlockPosition> expand(Collection<BlockPosition> seeds) {
        return CableRenderPlanner.expand(loadedCable, busAttachments, seeds);
    }

    /**
     * Plans parts for exactly the given set; positions outside it are neither cleared nor redrawn.
     */
    public void render(UUID worldId, Set<BlockPosition> affected) {
        renderer.render(
                worldId,
                affected,
                CableRenderPlanner.plan(loadedCable, busAttachments, affected),
                loadedCable);
    }

    public void removeOwned(UUID worldId, Set<BlockPosition> positions) {
        renderer.removeOwned(worldId, positions);
    }

    /**
     * An entity in the chunk survives only if its owner position still passes the same loadedCable
     * predicate used for rendering.
     */
    public void removeOrphans(UUID worldId, int chunkX, int chunkZ) {
        renderer.removeOrphans(worldId, chunkX, chunkZ, loadedCable);
    }
}
