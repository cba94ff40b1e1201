/*
 * Draws each Bus as entities at the face between its inventory block and the block it faces
 * outward: a colored cube marker, an iron connector rod reaching into the outward block, and a
 * clickable Interaction box. Every spawned entity is non-persistent and tagged with the Bus id
 * under the busOwner key, which is how removeOwned and removeOrphans find them again. reconcile
 * clears before spawning, so repeated calls do not stack duplicates. visualChunks and
 * outwardPosition are static, so other code can work out which chunks a Bus touches without a
 * render service instance.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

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

import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.ChunkPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.Direction;
import tr.pelrodor.vanillaCables.domain.FilterListMode;

/// Renders Bus markers and attaches an interaction target to them.
public final class BusRenderService {
    /**
     * Edge length of the mode marker cube in block units; a translation of minus half this value
     * centres the cube on the face.
     */
    private static final float MARKER = 0.225F;
    /**
     * Side of the connector rod's square cross-section, centred on the face the same way as the
     * marker.
     */
    private static final float CONNECTOR_CROSS = 0.125F;
    /**
     * Rod length along the outward axis, half a block, so the rod ends at the outward block's
     * centre.
     */
    private static final float CONNECTOR_LENGTH = 0.5F;
    /**
     * Width and height of the clickable Interaction box, which is larger than the marker cube.
     */
    private static final float HITBOX = 0.65F;
    /**
     * Added to each display's width and height, the values that set its render bounding box.
     */
    private static final float DISPLAY_SIZE_INCREASE = 0.1F;

    private final JavaPlugin plugin;
    private final PluginKeys keys;

    public BusRenderService(final JavaPlugin plugin, final PluginKeys keys) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.keys = Objects.requireNonNull(keys, "keys");
    }

    /// Removes this Bus's owned visuals from both the inventory and outward-side chunks before spawning one marker.
    public void reconcile(final BusComponent bus) {
        // Removal must come first: spawn does not check for existing entities, so spawning alone
        // would leave a second set beside the first.
        removeOwned(bus);
        spawn(bus);
    }

    /// Spawns an axis-oriented outward connector and mode texture unless a visual chunk is unloaded.
    public void spawn(final BusComponent bus) {
        final World world = plugin.getServer().getWorld(bus.inventoryPosition().worldId());
        // A missing world or any unloaded visual chunk aborts the whole spawn, so a Bus is drawn
        // either fully or not at all.
        if (world == null || !allChunksLoaded(world, bus)) return;
        final Optional<BlockPosition> outwardBlock = outwardPosition(bus);
        // With no outward block there is nothing to connect to, so no visuals are spawned.
        if (outwardBlock.isEmpty()) return;
        final Direction outward = bus.face().direction();
        // Midpoint of the two block centres, which lies on their shared face; e.g. inventory
        // (10,64,5) and outward (11,64,5) give x = 21/2 + 0.5 = 11.0, y = 64.5, z = 5.5.
        final Location faceCenter = new Location(
                world,
                (bus.inventoryPosition().x() + outwardBlock.get().x()) / 2.0 + 0.5,
                (bus.inventoryPosition().y() + outwardBlock.get().y()) / 2.0 + 0.5,
                (bus.inventoryPosition().z() + outwardBlock.get().z()) / 2.0 + 0.5);
        // The Bus id string becomes the owner tag on every entity spawned below.
        final String owner = bus.id().value().toString();
        spawnDisplay(
                world,
                faceCenter,
                markerMaterial(bus.mode(), bus.filter().listMode()),
                owner,
                new Vector3f(-MARKER / 2.0F),
                new Vector3f(MARKER));
        // The rod starts as a centred cross-section cube; only the outward axis is then
        // overwritten.
        final Vector3f connectorTranslation = new Vector3f(-CONNECTOR_CROSS / 2.0F);
        final Vector3f connectorScale = new Vector3f(CONNECTOR_CROSS);
        // A positive direction stretches the rod from 0 to +0.5 and a negative one from -0.5 to 0,
        // so either way it runs from the face centre to the outward block's centre.
        final float along = outward.positive() ? 0.0F : -CONNECTOR_LENGTH;
        switch (outward.axis()) {
            case X -> {
                connectorTranslation.x = along;
                connectorScale.x = CONNECTOR_LENGTH;
            }
            case Y -> {
                connectorTranslation.y = along;
                connectorScale.y = CONNECTOR_LENGTH;
            }
            case Z -> {
                connectorTranslation.z = along;
                connectorScale.z = CONNECTOR_LENGTH;
            }
        }
        spawnDisplay(world, faceCenter, Material.IRON_BLOCK, owner, connectorTranslation, connectorScale);
        // An Interaction box grows upward from its spawn point, so lowering it by half its height
        // centres the 0.65 box on the face centre.
        world.spawn(faceCenter.clone().subtract(0.0, HITBOX / 2.0F, 0.0), Interaction.class, interaction -> {
            interaction.setInteractionWidth(HITBOX);
            interaction.setInteractionHeight(HITBOX);
            interaction.setResponsive(true);
            interaction.setPersistent(false);
            // busOwner lets the removal methods find this box; interactionComponent marks it as a
            // click target carrying the same Bus id.
            interaction.getPersistentDataContainer().set(keys.busOwner, PersistentDataType.STRING, owner);
            interaction.getPersistentDataContainer().set(keys.interactionComponent, PersistentDataType.STRING, owner);
        });
    }

    /// Removes exactly this Bus's tagged entities from its loaded visual chunks.
    public void removeOwned(final BusComponent bus) {
        final World world = plugin.getServer().getWorld(bus.inventoryPosition().worldId());
        if (world == null) return;
        final String owner = bus.id().value().toString();
        for (final ChunkPosition chunk : visualChunks(bus)) {
            // Entities in unloaded chunks cannot be reached here; being non-persistent, they are
            // also not saved when the chunk unloads.
            if (!world.isChunkLoaded(chunk.x(), chunk.z())) continue;
            for (final Entity entity : world.getChunkAt(chunk.x(), chunk.z()).getEntities()) {
                // Untagged entities yield null, which never equals the owner string, so only this
                // Bus's entities are removed.
                if (owner.equals(entity.getPersistentDataContainer().get(keys.busOwner, PersistentDataType.STRING))) {
                    entity.remove();
                }
            }
        }
    }

    /// Removes lingering interactions and rendered displays whose owner is malformed or no longer a live Bus.
    public void removeOrphans(
            final UUID worldId,
            final int chunkX,
            final int chunkZ,
            final Predicate<ComponentId> isValidOwner) {
        final World world = plugin.getServer().getWorld(worldId);
        if (world == null || !world.isChunkLoaded(chunkX, chunkZ)) return;
        for (final Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
            final String owner = entity.getPersistentDataContainer().get(keys.busOwner, PersistentDataType.STRING);
            // Entities without a Bus owner tag are left alone.
            if (owner == null) continue;
            final ComponentId id;
            try {
                id = ComponentId.parse(owner);
            } catch (final IllegalArgumentException malformed) {
                // An owner string that cannot be parsed can never match a Bus, so its entity is
                // removed.
                entity.remove();
                continue;
            }
            // The caller decides liveness; any id the predicate rejects loses its entity.
            if (!isValidOwner.test(id)) entity.remove();
        }
    }

    /// Returns the inventory chunk and, when present, the outward chunk.
    public static Set<ChunkPosition> visualChunks(final BusComponent bus) {
        // The set collapses both entries into one when the two blocks share a chunk, so the result
        // holds one or two chunks.
        final Set<ChunkPosition> chunks = new HashSet<>();
        chunks.add(ChunkPosition.of(bus.inventoryPosition()));
        outwardPosition(bus).map(ChunkPosition::of).ifPresent(chunks::add);
        return chunks;
    }

    /**
     * Empty when the face direction yields no offset block from the inventory position; spawn and
     * visualChunks then treat the Bus as having no outward side.
     */
    public static Optional<BlockPosition> outwardPosition(final BusComponent bus) {
        return bus.face().direction().offset(bus.inventoryPosition());
    }

    private boolean allChunksLoaded(final World world, final BusComponent bus) {
        // isChunkLoaded only checks state, so this test never loads a chunk.
        return visualChunks(bus).stream().allMatch(chunk -> world.isChunkLoaded(chunk.x(), chunk.z()));
    }

    private void spawnDisplay(
            final World world,
            final Location location,
            final Material material,
            final String owner,
            final Vector3f translation,
            final Vector3f scale) {
        world.spawn(location, BlockDisplay.class, display -> {
            display.setBlock(material.createBlockData());
            // Both rotations are identity, so translation and scale alone place the cube relative
            // to the spawn location.
            display.setTransformation(new Transformation(
                    translation,
                    new Quaternionf(),
                    scale,
                    new Quaternionf()));
            // Grows whatever width and height the new display starts with by 0.1 each.
            display.setDisplayWidth(display.getDisplayWidth() + DISPLAY_SIZE_INCREASE);
            display.setDisplayHeight(display.getDisplayHeight() + DISPLAY_SIZE_INCREASE);
            display.setGravity(false);
            // Non-persistent displays are not saved with the chunk, so they must be spawned again
            // after each load.
            display.setPersistent(false);
            display.getPersistentDataContainer().set(keys.busOwner, PersistentDataType.STRING, owner);
        });
    }

    /**
     * Blacklist filters use the base colors and whitelist filters a lighter shade for the same
     * mode; e.g. INPUT gives blue or light blue. Both switch expressions must cover every
     * constant, so a new mode or list mode needs a case here.
     */
    static Material markerMaterial(final BusMode mode, final FilterListMode listMode) {
        return switch (listMode) {
            case BLACKLIST -> switch (mode) {
                case DISABLED -> Material.GRAY_CONCRETE;
                case INPUT -> Material.BLUE_CONCRETE;
                case OUTPUT -> Material.ORANGE_CONCRETE;
            };
            case WHITELIST -> switch (mode) {
                case DISABLED -> Material.LIGHT_GRAY_CONCRETE;
                case INPUT -> Material.LIGHT_BLUE_CONCRETE;
                case OUTPUT -> Material.YELLOW_CONCRETE;
            };
        };
    }
}
