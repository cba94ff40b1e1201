// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import org.bukkit.block.data.BlockData;

import standin.StandInWorld;

/** A snapshot of a block's data. */
public final class StandInBlockState extends AbstractBlockState {
    private final BlockData data;
    private final boolean placed;

    public StandInBlockState(StandInWorld world, int x, int y, int z, BlockData data, boolean placed) {
        super(world, x, y, z);
        this.data = data.clone();
        this.placed = placed;
    }

    @Override public BlockData getBlockData() { return data.clone(); }
    @Override public boolean isPlaced() { return placed; }
}
