// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import org.bukkit.block.ShulkerBox;
import org.bukkit.event.inventory.InventoryType;

import standin.StandInWorld;

/** A shulker box (any colour). */
public final class StandInShulkerBoxState extends StandInContainerState implements ShulkerBox {
    StandInShulkerBoxState(StandInWorld world, int x, int y, int z) {
        super(world, x, y, z, InventoryType.SHULKER_BOX);
    }
}
