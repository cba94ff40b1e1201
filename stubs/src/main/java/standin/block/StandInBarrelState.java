// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import org.bukkit.block.Barrel;
import org.bukkit.event.inventory.InventoryType;

import standin.StandInWorld;

/** A barrel. */
public final class StandInBarrelState extends StandInContainerState implements Barrel {
    StandInBarrelState(StandInWorld world, int x, int y, int z) {
        super(world, x, y, z, InventoryType.BARREL);
    }
}
