// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

import standin.StandInWorld;
import standin.inventory.StandInInventory;

/**
 * The live state of a container block: the holder of the block's inventory. The world makes one
 * per container block and hands it out for as long as the block stays.
 */
public class StandInContainerState extends AbstractBlockState implements Container {
    private final StandInInventory inventory;

    protected StandInContainerState(StandInWorld world, int x, int y, int z, InventoryType type) {
        super(world, x, y, z);
        this.inventory = new StandInInventory(this, type, type.getDefaultSize(), type.defaultTitle());
    }

    /** The state for a container material, or null when the material holds no inventory. */
    public static StandInContainerState create(StandInWorld world, int x, int y, int z, Material material) {
        String name = material.name();
        if (name.equals("CHEST")) return new StandInChestState(world, x, y, z);
        if (name.equals("BARREL")) return new StandInBarrelState(world, x, y, z);
        if (name.endsWith("SHULKER_BOX")) return new StandInShulkerBoxState(world, x, y, z);
        return name.equals("HOPPER") ? new StandInContainerState(world, x, y, z, InventoryType.HOPPER) : null;
    }

    @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    @Override public Inventory getInventory() { return inventory; }
    @Override public Inventory getSnapshotInventory() { return inventory; }

    /** This block's own inventory. */
    public StandInInventory blockInventory() { return inventory; }
}
