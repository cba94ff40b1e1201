// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;

import standin.StandInWorld;

/** The position half of a block state. */
public abstract class AbstractBlockState implements BlockState {
    protected final StandInWorld world;
    protected final int x;
    protected final int y;
    protected final int z;

    protected AbstractBlockState(StandInWorld world, int x, int y, int z) {
        this.world = Objects.requireNonNull(world, "world");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Follows getBlockData, so container states give the world's current type, not a snapshot as
     * Paper's BlockState does.
     */
    @Override public Material getType() { return getBlockData().getMaterial(); }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + x + "," + y + "," + z + "=" + getBlockData().getAsString() + "}";
    }
}
