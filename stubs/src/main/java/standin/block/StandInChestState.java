// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

import standin.StandInWorld;

/** A chest half; its inventory is the double chest's when a matching partner half is next to it. */
public final class StandInChestState extends StandInContainerState implements Chest {
    StandInChestState(StandInWorld world, int x, int y, int z) {
        super(world, x, y, z, InventoryType.CHEST);
    }

    @Override
    public Inventory getInventory() {
        DoubleChest doubleChest = world.doubleChestAt(x, y, z);
        return doubleChest != null ? doubleChest.getInventory() : blockInventory();
    }

    @Override
    public Inventory getBlockInventory() { return blockInventory(); }
}
