// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A world: blocks, chunks and entities. */
public interface World {
    UUID getUID();

    String getName();

    Block getBlockAt(int x, int y, int z);

    boolean isChunkLoaded(int x, int z);

    Chunk getChunkAt(int x, int z);

    Chunk[] getLoadedChunks();

    boolean loadChunk(int x, int z);

    boolean unloadChunk(int x, int z);

    /** Entities in loaded chunks. */
    List<Entity> getEntities();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    /** Creates the entity, lets the function set it up, then adds it to the world. */
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);

    /** The first entity box along the ray within maxDistance that the filter accepts, or null. */
    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter);

    Item dropItemNaturally(Location location, ItemStack item);

    Item dropItem(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
