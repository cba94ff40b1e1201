// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import java.util.Objects;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view (-999 is outside the window). */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click,
            InventoryAction action, int key) {
        super(view);
        this.slotType = Objects.requireNonNull(type, "type");
        this.rawSlot = slot;
        this.whichSlot = slot < 0 ? slot : view.convertSlot(slot);
        this.click = Objects.requireNonNull(click, "click");
        this.hotbarKey = key;
    }

    public int getRawSlot() { return rawSlot; }
    /** The slot index inside the clicked inventory. */
    public int getSlot() { return whichSlot; }
    public ClickType getClick() { return click; }
    /** The number key pressed (0-8), or -1. */
    public int getHotbarButton() { return hotbarKey; }

    /** The inventory that holds the raw slot; null outside the window. */
    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : getView().getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        return slotType == InventoryType.SlotType.OUTSIDE ? null : getView().getItem(rawSlot);
    }

    public ItemStack getCursor() { return getView().getCursor(); }

    public boolean isRightClick() {
        return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT;
    }
}
