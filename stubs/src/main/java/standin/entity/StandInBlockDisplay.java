// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.entity;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;

import standin.block.StandInBlockData;

/** A block display entity. */
public final class StandInBlockDisplay extends StandInDisplay implements BlockDisplay {
    private BlockData block = StandInBlockData.of(Material.AIR);

    public StandInBlockDisplay(Location location) {
        super(EntityType.BLOCK_DISPLAY, location);
    }

    @Override public void setBlock(BlockData block) { this.block = Objects.requireNonNull(block, "block").clone(); }

    @Override
    public String describe() {
        return super.describe() + " block=" + block.getAsString() + " " + getTransformation();
    }
}
