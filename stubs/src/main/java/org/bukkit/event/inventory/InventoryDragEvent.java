// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A drag of the cursor over raw slots; the new items are placed only if it is not cancelled. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
            Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = Collections.unmodifiableMap(new LinkedHashMap<>(slots));
    }

    /** Raw slot to the item that slot will hold. */
    public Map<Integer, ItemStack> getNewItems() { return addedItems; }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
    /** The cursor after the drag. */
    public ItemStack getCursor() { return newCursor; }
    public ItemStack getOldCursor() { return oldCursor == null ? null : oldCursor.clone(); }
}
