// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A window in the vanilla raw slot order: the top inventory's slots first, then the player's
 * main slots 9-35, then the hotbar 0-8. The player's own window (a CRAFTING top) is laid out the
 * same way; its armor and off-hand slots are not part of it.
 */
public final class StandInInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final PlayerInventory bottom;
    private final Component title;
    private ItemStack cursor;

    public StandInInventoryView(HumanEntity player, Inventory top, PlayerInventory bottom, Component title) {
        this.player = Objects.requireNonNull(player, "player");
        this.top = Objects.requireNonNull(top, "top");
        this.bottom = Objects.requireNonNull(bottom, "bottom");
        this.title = title == null ? top.getType().defaultTitle() : title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    /** Keeps a copy; null or an empty stack clears the cursor. */
    @Override
    public void setCursor(ItemStack item) {
        cursor = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public ItemStack getCursor() {
        if (cursor != null && cursor.isEmpty()) {
            cursor = null;
        }
        return cursor == null ? ItemStack.empty() : cursor;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int offset = rawSlot - top.getSize();
        return offset < 27 ? offset + 9 : offset - 27;
    }

    @Override
    public InventoryType.SlotType getSlotType(int slot) {
        if (slot < 0 || slot >= countSlots()) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (slot < top.getSize()) {
            if (top.getType() == InventoryType.ANVIL) {
                return slot == 2 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
            }
            return InventoryType.SlotType.CONTAINER;
        }
        return convertSlot(slot) < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    /** The top's slots, then the player's 27 main and 9 hotbar slots. */
    @Override
    public int countSlots() {
        return top.getSize() + StandInPlayerInventory.STORAGE_SIZE;
    }

    @Override
    public Component title() {
        return title;
    }
}
