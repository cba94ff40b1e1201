// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A drag of the cursor over raw slots; the new items are placed only if it is not cancelled. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final DragType type;
    private final Map<Integer, ItemStack> addedItems;
    private final Set<Integer> containerSlots;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
            Map<Integer, ItemStack> slots) {
        super(what);
        this.type = right ? DragType.SINGLE : DragType.EVEN;
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = Collections.unmodifiableMap(new LinkedHashMap<>(slots));
        Set<Integer> converted = new LinkedHashSet<>();
        for (int raw : slots.keySet()) converted.add(what.convertSlot(raw));
        this.containerSlots = Collections.unmodifiableSet(converted);
    }

    /** Raw slot to the item that slot will hold. */
    public Map<Integer, ItemStack> getNewItems() { return addedItems; }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
    public Set<Integer> getInventorySlots() { return containerSlots; }
    /** The cursor after the drag. */
    public ItemStack getCursor() { return newCursor; }
    public void setCursor(ItemStack newCursor) { this.newCursor = newCursor; }
    public ItemStack getOldCursor() { return oldCursor == null ? null : oldCursor.clone(); }
    public DragType getType() { return type; }
}
