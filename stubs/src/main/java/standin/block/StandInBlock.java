// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

import standin.StandInWorld;

/** A live view of one position of a stand-in world; equal when world and position are. */
public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = Objects.requireNonNull(world, "world");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }

    /** Containers give their live state (its inventory is the block's); other blocks a snapshot. */
    @Override
    public BlockState getState(boolean useSnapshot) {
        // useSnapshot is ignored, so a container always gives its live state, whereas Paper gives
        // a detached copy when a snapshot is asked for.
        BlockState container = world.containerAt(x, y, z);
        return container != null ? container : new StandInBlockState(world, x, y, z, world.dataAt(x, y, z));
    }

    @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    @Override public Block getRelative(int dx, int dy, int dz) { return new StandInBlock(world, x + dx, y + dy, z + dz); }
    @Override public boolean isEmpty() { return getType().isAir(); }

    @Override
    public boolean isLiquid() {
        // Only lava counts as liquid here, whereas Paper also counts water.
        return getType().name().equals("LAVA");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlock block && block.world == world && block.x == x && block.y == y && block.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getUID(), x, y, z); }

    @Override
    public String toString() { return "Block{" + x + "," + y + "," + z + "=" + getBlockData().getAsString() + "}"; }
}
