// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** One chunk of a stand-in world and whether it is loaded. */
public final class StandInChunk implements Chunk {
    private final StandInWorld world;
    private final int x;
    private final int z;
    boolean loaded;
    boolean everLoaded;

    StandInChunk(StandInWorld world, int x, int z) {
        this.world = Objects.requireNonNull(world, "world");
        this.x = x;
        this.z = z;
    }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }

    @Override
    public Entity[] getEntities() {
        return world.entitiesIn(x, z).toArray(Entity[]::new);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInChunk chunk && chunk.world == world && chunk.x == x && chunk.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getUID(), x, z); }

    @Override
    public String toString() { return "Chunk{" + world.getName() + " " + x + "," + z + (loaded ? "" : " unloaded") + "}"; }
}
