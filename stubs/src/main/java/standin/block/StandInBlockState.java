// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import org.bukkit.block.data.BlockData;

import standin.StandInWorld;

/** A snapshot of a block's data. */
public final class StandInBlockState extends AbstractBlockState {
    private final BlockData data;

    public StandInBlockState(StandInWorld world, int x, int y, int z, BlockData data) {
        super(world, x, y, z);
        this.data = data.clone();
    }

    @Override public BlockData getBlockData() { return data.clone(); }
}
