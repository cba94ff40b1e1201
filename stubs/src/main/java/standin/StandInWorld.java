// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import standin.block.StandInBlock;
import standin.block.StandInBlockData;
import standin.block.StandInChestState;
import standin.block.StandInContainerState;
import standin.entity.StandInBlockDisplay;
import standin.entity.StandInEntity;
import standin.entity.StandInInteraction;
import standin.entity.StandInItem;

/**
 * A world of blocks (air where nothing was set), chunks that are loaded or not, and entities.
 * Entities in unloaded chunks are kept but hidden; non-persistent ones are removed when their
 * chunk unloads, as a server does not save them.
 */
public final class StandInWorld implements World {
    private static final BlockData AIR = StandInBlockData.of(Material.AIR);

    private record BlockKey(int x, int y, int z) { }

    private record Entry(BlockData data, StandInContainerState container) { }

    private final StandInServer server;
    private final String name;
    private final UUID uid;
    private final Map<BlockKey, Entry> blocks = new HashMap<>();
    private final Map<Long, StandInChunk> chunks = new HashMap<>();
    private final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = Objects.requireNonNull(server, "server");
        this.name = Objects.requireNonNull(name, "name");
        // The UID is built from the world's name, so two worlds with the same name get the same
        // UID, whereas a Paper server keeps a stored UID for each world.
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override public UUID getUID() { return uid; }
    @Override public String getName() { return name; }

    // ---- blocks ----

    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    /** The stored data (do not change it; clone first). */
    public BlockData dataAt(int x, int y, int z) {
        Entry entry = blocks.get(new BlockKey(x, y, z));
        return entry == null ? AIR : entry.data();
    }

    /** The live container state of the block, or null. */
    public Container containerAt(int x, int y, int z) {
        Entry entry = blocks.get(new BlockKey(x, y, z));
        return entry == null ? null : entry.container();
    }

    /**
     * Sets a block. A container keeps its inventory while its material stays; otherwise the old
     * inventory (and any window showing it) goes away. Chest halves left without a partner become
     * single chests.
     */
    public void setBlockData(int x, int y, int z, BlockData data) {
        BlockKey key = new BlockKey(x, y, z);
        Entry old = blocks.get(key);
        Material material = data.getMaterial();
        StandInContainerState container = null;
        if (old != null && old.container() != null && old.data().getMaterial() == material) {
            container = old.container();
        } else {
            if (old != null && old.container() != null) closeViews(old.container().blockInventory());
            if (!material.isAir()) container = StandInContainerState.create(this, x, y, z, material);
        }
        if (material.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, new Entry(data.clone(), container));
        }
        for (BlockFace face : List.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST)) {
            singleIfPartnerGone(x + face.getModX(), y, z + face.getModZ(), x, z);
        }
    }

    /** A chest half whose partner position is (partnerX, partnerZ) becomes single when that partner no longer pairs. */
    private void singleIfPartnerGone(int x, int y, int z, int partnerX, int partnerZ) {
        Entry entry = blocks.get(new BlockKey(x, y, z));
        if (!(entry != null && entry.data() instanceof Chest chest) || chest.getType() == Chest.Type.SINGLE) return;
        BlockFace toPartner = partnerDirection(chest);
        if (x + toPartner.getModX() != partnerX || z + toPartner.getModZ() != partnerZ) return;
        if (doubleChestAt(x, y, z) == null) {
            Chest single = (Chest) chest.clone();
            single.setType(Chest.Type.SINGLE);
            blocks.put(new BlockKey(x, y, z), new Entry(single, entry.container()));
        }
    }

    private void closeViews(Inventory inventory) {
        for (StandInPlayer player : server.players()) {
            Inventory top = player.getOpenInventory().getTopInventory();
            if (top == inventory || top instanceof DoubleChestInventory both
                    && (both.getLeftSide() == inventory || both.getRightSide() == inventory)) {
                player.closeInventory();
            }
        }
    }

    /**
     * The double chest a chest half belongs to, or null. As in vanilla, a LEFT half's partner is
     * clockwise of its facing and a RIGHT half's counter-clockwise; the RIGHT half holds slots 0..26.
     */
    public DoubleChest doubleChestAt(int x, int y, int z) {
        if (!(dataAt(x, y, z) instanceof Chest chest) || chest.getType() == Chest.Type.SINGLE) return null;
        BlockFace toPartner = partnerDirection(chest);
        int px = x + toPartner.getModX();
        int pz = z + toPartner.getModZ();
        BlockData partnerData = dataAt(px, y, pz);
        if (partnerData.getMaterial() != chest.getMaterial() || !(partnerData instanceof Chest partner)
                || partner.getType() == Chest.Type.SINGLE || partner.getType() == chest.getType()
                || partner.getFacing() != chest.getFacing()) {
            return null;
        }
        StandInChestState self = (StandInChestState) containerAt(x, y, z);
        StandInChestState other = (StandInChestState) containerAt(px, y, pz);
        return chest.getType() == Chest.Type.RIGHT ? new DoubleChest(self, other) : new DoubleChest(other, self);
    }

    private static BlockFace partnerDirection(Chest chest) {
        BlockFace clockwise = clockwise(chest.getFacing());
        return chest.getType() == Chest.Type.LEFT ? clockwise : clockwise.getOppositeFace();
    }

    private static BlockFace clockwise(BlockFace face) {
        return switch (face) {
            case NORTH -> BlockFace.EAST;
            case EAST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.WEST;
            case WEST -> BlockFace.NORTH;
            default -> throw new IllegalArgumentException("Chests never face " + face);
        };
    }

    // ---- chunks ----

    private StandInChunk chunk(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), ignored -> new StandInChunk(this, x, z));
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        StandInChunk chunk = chunks.get(((long) x << 32) ^ (z & 0xffffffffL));
        return chunk != null && chunk.loaded;
    }

    @Override public Chunk getChunkAt(int x, int z) { return chunk(x, z); }

    @Override
    public Chunk[] getLoadedChunks() {
        return chunks.values().stream().filter(chunk -> chunk.loaded).toArray(Chunk[]::new);
    }

    /** Marks a chunk loaded without events (the world's start chunks, before plug-ins run). */
    void loadChunkQuietly(int x, int z) {
        StandInChunk chunk = chunk(x, z);
        chunk.loaded = true;
        chunk.everLoaded = true;
    }

    /** Loads the chunk: ChunkLoadEvent, then EntitiesLoadEvent with the entities kept in it. */
    @Override
    public boolean loadChunk(int x, int z) {
        StandInChunk chunk = chunk(x, z);
        if (chunk.loaded) return true;
        boolean fresh = !chunk.everLoaded;
        chunk.loaded = true;
        chunk.everLoaded = true;
        server.callEvent(new ChunkLoadEvent(chunk, fresh));
        server.callEvent(new EntitiesLoadEvent(chunk, entitiesIn(x, z)));
        return true;
    }

    /** Unloads the chunk: ChunkUnloadEvent, then non-persistent entities in it are removed. */
    @Override
    public boolean unloadChunk(int x, int z) {
        StandInChunk chunk = chunk(x, z);
        if (!chunk.loaded) return true;
        server.callEvent(new ChunkUnloadEvent(chunk));
        chunk.loaded = false;
        for (Entity entity : entitiesIn(x, z)) {
            if (!entity.isPersistent() && !(entity instanceof Player)) entity.remove();
        }
        return true;
    }

    // ---- entities ----

    /** The entities kept in the chunk, loaded or not. */
    public List<Entity> entitiesIn(int chunkX, int chunkZ) {
        List<Entity> found = new ArrayList<>();
        for (StandInEntity entity : entities.values()) {
            Location at = entity.getLocation();
            if (at.getBlockX() >> 4 == chunkX && at.getBlockZ() >> 4 == chunkZ) found.add(entity);
        }
        return found;
    }

    private List<StandInEntity> visible() {
        List<StandInEntity> found = new ArrayList<>();
        for (StandInEntity entity : entities.values()) {
            if (entity.getLocation().isChunkLoaded()) found.add(entity);
        }
        return found;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(visible());
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (StandInEntity entity : visible()) {
            Location at = entity.getLocation();
            // An entity counts when its position point lies inside the box, whereas Paper tests
            // whether the entity's bounding box overlaps the box.
            if (Math.abs(at.getX() - location.getX()) <= dx && Math.abs(at.getY() - location.getY()) <= dy
                    && Math.abs(at.getZ() - location.getZ()) <= dz) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Adds an entity (players when they join). */
    public void addEntity(StandInEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    /** Called by StandInEntity.remove(). */
    public void removeEntity(StandInEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        Location at = location.clone();
        at.setWorld(this);
        StandInEntity entity;
        // Only block displays and interactions can be spawned here, and any other type throws,
        // whereas Paper spawns any spawnable entity type.
        if (type.isAssignableFrom(StandInBlockDisplay.class) && type != Entity.class) {
            entity = new StandInBlockDisplay(at);
        } else if (type.isAssignableFrom(StandInInteraction.class) && type != Entity.class) {
            entity = new StandInInteraction(at);
        } else {
            throw new IllegalArgumentException("The stand-in cannot spawn " + type.getName());
        }
        T spawned = type.cast(entity);
        if (function != null) function.accept(spawned);
        addEntity(entity);
        return spawned;
    }

    /** Tests the ray against the box of every visible entity that has one (the Interactions). */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter) {
        RayTraceResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        Vector origin = start.toVector();
        for (StandInEntity entity : visible()) {
            BoundingBox box = entity.boundingBox();
            if (box == null || filter != null && !filter.test(entity)) continue;
            RayTraceResult hit = box.rayTrace(origin, direction, maxDistance);
            if (hit == null) continue;
            double distance = hit.getHitPosition().distanceSquared(origin);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new RayTraceResult(hit.getHitPosition(), entity, hit.getHitBlockFace());
            }
        }
        return nearest;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The drop lands exactly at the given location, whereas Paper's dropItemNaturally adds a
        // small random offset to it.
        return dropItem(location, item);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        StandInItem dropped = new StandInItem(at, item);
        addEntity(dropped);
        server.print(String.format("[world] dropped %d x %s at %.2f %.2f %.2f", item.getAmount(), item.getType().getKey(),
                at.getX(), at.getY(), at.getZ()));
        return dropped;
    }

    // ---- sounds and particles ----

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sounds are only recorded on the server and never sent to players, whereas Paper plays
        // them to nearby players.
        server.recordSound(new StandInServer.PlayedSound(sound, location.clone(), volume, pitch));
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Only the particle, its location and the count are recorded, and the offsets and extra
        // are ignored, whereas Paper sends all of them to players.
        server.recordParticle(new StandInServer.SpawnedParticle(particle, location.clone(), count));
    }

    @Override
    public String toString() { return "World{" + name + "}"; }
}
