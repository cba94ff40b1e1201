/*
 * Draws cables in a Paper world as non-persistent iron block displays sized in sixteenths of a
 * block, and tags each spawned entity with its encoded owner position under one of two keys. It
 * also spawns an interaction hitbox at each position the planner picks. render clears whatever the
 * affected positions already own before spawning the planned parts, so repeated renders replace
 * entities rather than stacking them. removeOwned, setGlowing and removeOrphans find entities
 * again only through those keys, and scan each loaded chunk touched by the given positions once.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import tr.pelrodor.vanillaCables.application.cable.CableEntityIdentity;
import tr.pelrodor.vanillaCables.application.cable.CableRenderPlanner;
import tr.pelrodor.vanillaCables.application.cable.RenderPart;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.Direction;

public final class CableRenderService {
    /**
     * Bar thickness; with ARM_CROSS_OFFSET at 6.5/16 the bar spans 6.5/16 to 9.5/16 across each
     * other axis, centred on the block middle at 8/16.
     */
    private static final float ARM_CROSS = 3f / 16f;
    private static final float ARM_CROSS_OFFSET = 6.5f / 16f;
    /**
     * Central join cube, 4/16 wide and starting at 6/16, so it spans 6/16 to 10/16 on every axis.
     */
    private static final float JOIN = 4f / 16f;
    private static final float JOIN_OFFSET = 6f / 16f;
    /**
     * Arms fill the gap between the join cube and the block face: a negative arm spans 0 to 6/16,
     * and a positive arm starts at ARM_FAR_OFFSET and spans 10/16 to 16/16.
     */
    private static final float ARM_LENGTH = 6f / 16f;
    private static final float ARM_FAR_OFFSET = 10f / 16f;
    /**
     * Interaction width and height in blocks; spawned at y + 0.125, the box spans 0.125 to 0.875
     * vertically, centred in the block.
     */
    private static final float HITBOX = 0.75f;

    private final JavaPlugin plugin;
    private final PluginKeys keys;

    public CableRenderService(JavaPlugin plugin, PluginKeys keys) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.keys = Objects.requireNonNull(keys, "keys");
    }

    /**
     * Does nothing if the world id does not resolve to a loaded world. Parts and hitbox positions
     * in unloaded chunks are skipped, so only loaded chunks receive entities.
     */
    public void render(UUID worldId, Set<BlockPosition> affected, List<RenderPart> parts, Predicate<BlockPosition> isCable) {
        World world = plugin.getServer().getWorld(worldId);
        if (world == null) return;
        // Clearing first is what keeps a re-render from leaving the old displays and hitboxes next
        // to the new ones.
        removeOwned(world, affected);
        for (RenderPart part : parts) {
            BlockPosition owner = part.owner();
            // The >> 4 shift is a floor division by 16, so block x = -1 falls in chunk -1, not
            // chunk 0.
            if (!world.isChunkLoaded(owner.x() >> 4, owner.z() >> 4)) continue;
            switch (part) {
                case RenderPart.StraightSegment segment -> spawnSegment(world, segment);
                case RenderPart.NodePart node -> spawnNode(world, node);
            }
        }
        // Hitbox positions come from the planner, using the affected set and the cable predicate,
        // and do not depend on the display parts above.
        CableRenderPlanner.interactionPositions(isCable, affected).stream()
                .filter(position -> world.isChunkLoaded(position.x() >> 4, position.z() >> 4))
                .forEach(position -> spawnInteraction(world, position));
    }

    /**
     * Public entry that resolves the world id first; an unknown or unloaded world is ignored.
     */
    public void removeOwned(UUID worldId, Set<BlockPosition> positions) {
        World world = plugin.getServer().getWorld(worldId);
        if (world != null) removeOwned(world, positions);
    }

    /**
     * Only positions in the given world count, and only block displays change, so interaction
     * hitboxes never glow.
     */
    public void setGlowing(UUID worldId, Set<BlockPosition> positions, boolean glowing) {
        World world = plugin.getServer().getWorld(worldId);
        if (world == null) return;
        Set<String> owners = positions.stream()
                .filter(position -> position.worldId().equals(worldId))
                .map(CableEntityIdentity::encode)
                .collect(Collectors.toSet());
        Set<Long> visitedChunks = new HashSet<>();
        for (BlockPosition position : positions) {
            if (!position.worldId().equals(worldId)) continue;
            int chunkX = position.x() >> 4;
            int chunkZ = position.z() >> 4;
            // Pack chunk coordinates into one long so each chunk is scanned once
            if (!visitedChunks.add(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL)) || !world.isChunkLoaded(chunkX, chunkZ))
                continue;
            for (Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
                String displayOwner = entity.getPersistentDataContainer()
                        .get(keys.displayOwner, PersistentDataType.STRING);
                if (!(entity instanceof BlockDisplay) || !owners.contains(displayOwner)) continue;
                entity.setGlowing(glowing);
            }
        }
    }

    /**
     * Removes every entity in the scanned chunks whose display key or hitbox key encodes one of
     * the positions, so the displays and the interactions of those positions both go.
     */
    private void removeOwned(World world, Set<BlockPosition> positions) {
        Set<String> owners = positions.stream().map(CableEntityIdentity::encode).collect(Collectors.toSet());
        Set<Long> visitedChunks = new HashSet<>();
        for (BlockPosition position : positions) {
            int chunkX = position.x() >> 4;
            int chunkZ = position.z() >> 4;
            // Pack chunk coordinates into one long so each chunk is scanned once
            if (!visitedChunks.add(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL)) || !world.isChunkLoaded(chunkX, chunkZ))
                continue;
            for (Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
                String displayOwner = entity.getPersistentDataContainer()
                        .get(keys.displayOwner, PersistentDataType.STRING);
                String cableOwner = entity.getPersistentDataContainer()
                        .get(keys.cableOwner, PersistentDataType.STRING);
                if (owners.contains(displayOwner) || owners.contains(cableOwner)) {
                    entity.remove();
                }
            }
        }
    }

    /**
     * Cleans one loaded chunk: an entity survives only if its owner string decodes and the decoded
     * position still passes isValidOwner. Entities that carry neither key are left alone.
     */
    public void removeOrphans(UUID worldId, int chunkX, int chunkZ, Predicate<BlockPosition> isValidOwner) {
        World world = plugin.getServer().getWorld(worldId);
        if (world == null || !world.isChunkLoaded(chunkX, chunkZ)) return;
        for (Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
            String displayOwner = entity.getPersistentDataContainer()
                    .get(keys.displayOwner, PersistentDataType.STRING);
            String cableOwner = entity.getPersistentDataContainer()
                    .get(keys.cableOwner, PersistentDataType.STRING);
            // The display key wins when both keys are present.
            String owner = displayOwner != null ? displayOwner : cableOwner;
            if (owner == null) continue;
            BlockPosition position = CableEntityIdentity.decode(owner).orElse(null);
            // An owner string that fails to decode counts as invalid, and its entity is removed.
            if (position == null || !isValidOwner.test(position)) entity.remove();
        }
    }

    /**
     * Along the segment axis the bar starts at the start block's corner and stretches
     * segment.length() blocks. For example, axis X with length 3 gives a bar from x to x + 3 that
     * is 3/16 thick and centred on the other two axes.
     */
    private void spawnSegment(World world, RenderPart.StraightSegment segment) {
        Vector3f translation = new Vector3f(ARM_CROSS_OFFSET, ARM_CROSS_OFFSET, ARM_CROSS_OFFSET);
        Vector3f scale = new Vector3f(ARM_CROSS, ARM_CROSS, ARM_CROSS);
        switch (segment.axis()) {
            case X -> { translation.x = 0; scale.x = segment.length(); }
            case Y -> { translation.y = 0; scale.y = segment.length(); }
            case Z -> { translation.z = 0; scale.z = segment.length(); }
        }
        spawnDisplay(world, segment.start(), translation, scale);
    }

    /**
     * One join cube at the node's position, then one 6/16-long arm for each direction in arms(),
     * placed on the near or far side according to the direction's sign.
     */
    private void spawnNode(World world, RenderPart.NodePart node) {
        spawnDisplay(world, node.position(), new Vector3f(JOIN_OFFSET, JOIN_OFFSET, JOIN_OFFSET), new Vector3f(JOIN, JOIN, JOIN));
        for (Direction arm : node.arms()) {
            Vector3f translation = new Vector3f(ARM_CROSS_OFFSET, ARM_CROSS_OFFSET, ARM_CROSS_OFFSET);
            Vector3f scale = new Vector3f(ARM_CROSS, ARM_CROSS, ARM_CROSS);
            float along = arm.positive() ? ARM_FAR_OFFSET : 0;
            switch (arm.axis()) {
                case X -> { translation.x = along; scale.x = ARM_LENGTH; }
                case Y -> { translation.y = along; scale.y = ARM_LENGTH; }
                case Z -> { translation.z = along; scale.z = ARM_LENGTH; }
            }
            spawnDisplay(world, node.position(), translation, scale);
        }
    }

    /**
     * The location is the block's minimum corner, and the transformation offsets from it with
     * identity rotations. Non-persistent entities are not saved with the chunk. The displayOwner
     * tag is what removal, glowing and orphan checks look for.
     */
    private void spawnDisplay(World world, BlockPosition owner, Vector3f translation, Vector3f scale) {
        Location location = new Location(world, owner.x(), owner.y(), owner.z());
        world.spawn(location, BlockDisplay.class, display -> {
            display.setBlock(Material.IRON_BLOCK.createBlockData());
            display.setTransformation(new Transformation(translation, new Quaternionf(), scale, new Quaternionf()));
            display.setGravity(false);
            display.setPersistent(false);
            display.getPersistentDataContainer()
                    .set(keys.displayOwner, PersistentDataType.STRING, CableEntityIdentity.encode(owner));
        });
    }

    /**
     * Centred on x and z and raised by 0.125. It is tagged under cableOwner rather than
     * displayOwner, so setGlowing skips it while removal and orphan checks still find it.
     */
    private void spawnInteraction(World world, BlockPosition owner) {
        Location location = new Location(world, owner.x() + 0.5, owner.y() + 0.125, owner.z() + 0.5);
        world.spawn(location, Interaction.class, interaction -> {
            interaction.setInteractionWidth(HITBOX);
            interaction.setInteractionHeight(HITBOX);
            interaction.setResponsive(true);
            interaction.setPersistent(false);
            interaction.getPersistentDataContainer()
                    .set(keys.cableOwner, PersistentDataType.STRING, CableEntityIdentity.encode(owner));
        });
    }
}
