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
 * main slots 9-35, then the hotbar 0-8. A CRAFTING top (the player's own window) uses the vanilla
 * layout instead: 0 result, 1-4 grid, 5-8 armor (helmet first), 9-35 main, 36-44 hotbar, 45 off hand.
 */
public final class StandInInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private final Component title;
    private ItemStack cursor;

    public StandInInventoryView(HumanEntity player, Inventory top, Inventory bottom, Component title) {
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
        if (!(bottom instanceof PlayerInventory)) {
            return rawSlot - top.getSize();
        }
        if (isCraftingWindow()) {
            if (rawSlot <= 8) {
                // Armor slots 5-8 show helmet, chestplate, leggings, boots (inventory slots 39-36).
                return 39 - (rawSlot - 5);
            }
            if (rawSlot <= 35) {
                return rawSlot;
            }
            return rawSlot <= 44 ? rawSlot - 36 : 40;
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
            return switch (top.getType()) {
                case CRAFTING, WORKBENCH -> slot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                case ANVIL -> slot == 2 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                case FURNACE, BLAST_FURNACE, SMOKER -> slot == 2 ? InventoryType.SlotType.RESULT
                        : slot == 1 ? InventoryType.SlotType.FUEL : InventoryType.SlotType.CRAFTING;
                default -> InventoryType.SlotType.CONTAINER;
            };
        }
        int converted = convertSlot(slot);
        if (bottom instanceof PlayerInventory) {
            if (converted >= 36 && converted <= 39) {
                return InventoryType.SlotType.ARMOR;
            }
            if (converted < 9) {
                return InventoryType.SlotType.QUICKBAR;
            }
        }
        return InventoryType.SlotType.CONTAINER;
    }

    @Override
    public int countSlots() {
        if (!(bottom instanceof PlayerInventory)) {
            return top.getSize() + bottom.getSize();
        }
        return top.getSize() + (isCraftingWindow() ? 41 : 36);
    }

    @Override
    public Component title() {
        return title;
    }

    private boolean isCraftingWindow() {
        return top.getType() == InventoryType.CRAFTING;
    }
}
