/*
 * Resolves a block position to the container there and names the blocks that share its inventory:
 * just the position, or both halves of a double chest. Chunk-loaded checks come before each block
 * read, so resolving never reads blocks in unloaded chunks. The partner half is derived from the
 * chest's facing and its LEFT or RIGHT type and must agree with this half. If the partner can't be
 * confirmed the result is empty rather than a one-block target.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.type.Chest;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.bus.ContainerAccess;
import tr.pelrodor.vanillaCables.application.bus.ContainerTarget;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.Direction;

/**
 * Converts Bukkit inventories to application inventory keys using exact double-chest facts.
 */
public final class BusContainerService implements ContainerAccess {
    private final JavaPlugin plugin;

    /**
     * A resolved inventory and the stable block identity that owns it.
     *
     * @param target resolved inventory target
     * @param container attached Bukkit inventory
     */
    public record ResolvedContainer(ContainerTarget target, Container container) {
        /**
         * Creates a resolved container.
         *
         * @throws NullPointerException when any component is missing
         */
        public ResolvedContainer {
            Objects.requireNonNull(target, "target");
            Objects.requireNonNull(container, "container");
        }
    }

    /**
     * Creates a chest resolver.
     *
     * @param plugin owning plugin
     */
    public BusContainerService(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    @Override
    public Optional<ContainerTarget> container(BlockPosition position) {
        return resolve(position).map(ResolvedContainer::target);
    }

    /**
     * Resolves a container while preserving the attached Bukkit inventory.
     *
     * @param position container block
     * @return resolved container or empty
     */
    public Optional<ResolvedContainer> resolve(BlockPosition position) {
        World world = plugin.getServer().getWorld(position.worldId());
        // Chunk coordinates come from an arithmetic shift, which floors negatives: x = -1 gives
        // chunk -1 and x = 17 gives chunk 1.
        if (world == null || !world.isChunkLoaded(position.x() >> 4, position.z() >> 4)) {
            return Optional.empty();
        }
        Block block = world.getBlockAt(position.x(), position.y(), position.z());
        // Paper's getState(false) returns the live state rather than a snapshot, so the container
        // kept here refers to the block itself.
        if (!(block.getState(false) instanceof Container container)) {
            return Optional.empty();
        }
        List<BlockPosition> blocks = new ArrayList<>();
        blocks.add(position);
        // Single chests and non-chest containers such as barrels stay a one-block target.
        if (block.getBlockData() instanceof Chest chest && chest.getType() != Chest.Type.SINGLE) {
            Optional<BlockPosition> partner = partnerOf(world, block, position);
            // A double chest whose partner can't be confirmed is never reported as a single block.
            if (partner.isEmpty()) {
                return Optional.empty();
            }
            blocks.add(partner.get());
        }
        return Optional.of(new ResolvedContainer(ContainerTarget.of(blocks), container));
    }

    private static Optional<BlockPosition> partnerOf(
            World world,
            Block block,
            BlockPosition position
    ) {
        // Repeats the chest check so the block data is available as a typed variable here.
        if (!(block.getBlockData() instanceof Chest data) || data.getType() == Chest.Type.SINGLE) {
            return Optional.empty();
        }
        Direction facing = direction(data.getFacing());
        // Only horizontal facings map to a direction; anything else gives empty.
        if (facing == null) {
            return Optional.empty();
        }
        // For a chest facing NORTH, a LEFT half looks EAST and a RIGHT half looks WEST for its
        // partner.
        Direction toPartner = data.getType() == Chest.Type.LEFT
                ? clockwise(facing)
                : clockwise(facing).opposite();
        // The offset itself may be empty, and the partner's chunk must be loaded before its block
        // is read.
        return toPartner.offset(position).filter(partner ->
                world.isChunkLoaded(partner.x() >> 4, partner.z() >> 4)).filter(partner -> {
            Block partnerBlock = world.getBlockAt(partner.x(), partner.y(), partner.z());
            // Requiring the same block type keeps a chest beside a trapped chest from pairing.
            if (partnerBlock.getType() != block.getType()) {
                return false;
            }
            // The partner must be the other half, LEFT against RIGHT, and face the same way.
            return partnerBlock.getBlockData() instanceof Chest partnerData
                    && partnerData.getType() != Chest.Type.SINGLE
                    && partnerData.getType() != data.getType()
                    && partnerData.getFacing() == data.getFacing();
        });
    }

    /**
     * UP, DOWN and every other non-cardinal face map to null.
     */
    private static Direction direction(BlockFace face) {
        return switch (face) {
            case NORTH -> Direction.NORTH;
            case SOUTH -> Direction.SOUTH;
            case EAST -> Direction.EAST;
            case WEST -> Direction.WEST;
            default -> null;
        };
    }

    private static Direction clockwise(Direction horizontal) {
        return switch (horizontal) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            // direction() only produces horizontal values, so partnerOf never reaches this branch.
            default -> throw new IllegalArgumentException("Chests never face " + horizontal);
        };
    }
}
