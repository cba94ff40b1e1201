// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;

/** An anvil: two input slots, a result slot and the text typed into the rename field. */
public final class StandInAnvilInventory extends StandInInventory implements AnvilInventory {
    private String renameText;

    public StandInAnvilInventory(InventoryHolder holder, Component title) {
        super(holder, InventoryType.ANVIL, InventoryType.ANVIL.getDefaultSize(), title);
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    /** What a player types into the rename field. */
    public void setRenameText(String renameText) {
        this.renameText = renameText;
    }
}
