// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;

/** Chest block data: a horizontal facing and single / left / right half. */
public final class StandInChestData extends StandInBlockData implements Chest {
    private static final Set<BlockFace> FACES = Set.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);

    private BlockFace facing = BlockFace.NORTH;
    private Type type = Type.SINGLE;

    StandInChestData(Material material) {
        super(material);
    }

    @Override public BlockFace getFacing() { return facing; }

    @Override
    public void setFacing(BlockFace facing) {
        if (!FACES.contains(facing)) throw new IllegalArgumentException("Invalid face for a chest: " + facing);
        this.facing = facing;
    }

    @Override public Type getType() { return type; }
    @Override public void setType(Type type) { this.type = Objects.requireNonNull(type, "type"); }

    @Override
    protected String properties() {
        // The string lists only facing and type, while Paper's chest data also carries a
        // waterlogged property and includes it, so the text here is shorter than the server's.
        return "[facing=" + lower(facing) + ",type=" + lower(type) + "]";
    }

    @Override
    public StandInChestData clone() {
        return (StandInChestData) super.clone();
    }
}
