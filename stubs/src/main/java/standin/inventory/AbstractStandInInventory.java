// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.HashMap;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The vanilla inventory rules over slots that subclasses store. Slots hold copies of what is set;
 * getItem hands out the stored stack itself, so changing it changes the slot.
 */
public abstract class AbstractStandInInventory implements Inventory {
    /** The stored stack of a slot, or null. */
    protected abstract ItemStack slot(int index);

    /** Stores a stack (already copied) or null in a slot. */
    protected abstract void putSlot(int index, ItemStack item);

    /** The number of leading slots that hold ordinary items (addItem, removeItem, storage contents). */
    protected int storageSize() {
        return getSize();
    }

    @Override
    public ItemStack getItem(int index) {
        checkIndex(index);
        ItemStack stack = slot(index);
        if (stack != null && stack.isEmpty()) {
            // A stack whose amount was brought to zero through getItem leaves the slot empty.
            putSlot(index, null);
            return null;
        }
        return stack;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        checkIndex(index);
        putSlot(index, item == null || item.isEmpty() ? null : item.clone());
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        Objects.requireNonNull(items, "items");
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int argument = 0; argument < items.length; argument++) {
            // A null entry throws NullPointerException here, while Paper rejects it with
            // IllegalArgumentException.
            ItemStack item = Objects.requireNonNull(items[argument], "item");
            if (item.isEmpty()) {
                continue;
            }
            int limit = Math.max(1, item.getMaxStackSize());
            int remaining = item.getAmount();
            // Similar stacks that still have room are topped up first, in slot order.
            for (int index = 0; index < storageSize() && remaining > 0; index++) {
                ItemStack stack = getItem(index);
                if (stack != null && stack.getAmount() < limit && stack.isSimilar(item)) {
                    int moved = Math.min(limit - stack.getAmount(), remaining);
                    stack.setAmount(stack.getAmount() + moved);
                    remaining -= moved;
                }
            }
            // Then empty slots take full stacks.
            for (int index = 0; index < storageSize() && remaining > 0; index++) {
                if (getItem(index) == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(limit, remaining));
                    putSlot(index, placed);
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(argument, leftover);
            }
        }
        return leftovers;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        Objects.requireNonNull(items, "items");
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int argument = 0; argument < items.length; argument++) {
            ItemStack item = Objects.requireNonNull(items[argument], "item");
            if (item.isEmpty()) {
                continue;
            }
            int remaining = item.getAmount();
            for (int index = 0; index < storageSize() && remaining > 0; index++) {
                ItemStack stack = getItem(index);
                if (stack != null && stack.isSimilar(item)) {
                    int taken = Math.min(stack.getAmount(), remaining);
                    if (taken == stack.getAmount()) {
                        putSlot(index, null);
                    } else {
                        stack.setAmount(stack.getAmount() - taken);
                    }
                    remaining -= taken;
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(argument, leftover);
            }
        }
        return leftovers;
    }

    @Override
    public ItemStack[] getContents() {
        return range(getSize());
    }

    @Override
    public ItemStack[] getStorageContents() {
        return range(storageSize());
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        fill(items, storageSize());
    }

    @Override
    public boolean contains(Material material) {
        Objects.requireNonNull(material, "material");
        // Looks through every slot, while Paper checks only the storage contents. A null material
        // throws NullPointerException here, not Paper's IllegalArgumentException.
        for (int index = 0; index < getSize(); index++) {
            ItemStack stack = getItem(index);
            if (stack != null && stack.getType() == material) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int found = 0;
        // Counts matches in every slot, while Paper counts only the storage contents. The two
        // agree whenever storageSize() equals getSize().
        for (int index = 0; index < getSize(); index++) {
            ItemStack stack = getItem(index);
            if (stack != null && stack.isSimilar(item)) {
                found += stack.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public boolean isEmpty() {
        for (int index = 0; index < getSize(); index++) {
            if (getItem(index) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void clear() {
        for (int index = 0; index < getSize(); index++) {
            putSlot(index, null);
        }
    }

    @Override
    public Location getLocation() {
        return locationOf(getHolder());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getType() + ", " + getSize() + " slots}";
    }

    /** A block state's or double chest's location, or an entity's; null otherwise. */
    protected static Location locationOf(InventoryHolder holder) {
        if (holder instanceof BlockState state) {
            return state.getLocation();
        }
        if (holder instanceof DoubleChest chest) {
            return chest.getLocation();
        }
        if (holder instanceof Entity entity) {
            return entity.getLocation();
        }
        return null;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= getSize()) {
            throw new ArrayIndexOutOfBoundsException("Slot " + index + " outside an inventory of " + getSize());
        }
    }

    private ItemStack[] range(int length) {
        ItemStack[] contents = new ItemStack[length];
        for (int index = 0; index < length; index++) {
            contents[index] = getItem(index);
        }
        return contents;
    }

    private void fill(ItemStack[] items, int length) {
        Objects.requireNonNull(items, "items");
        if (items.length > length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + length + " or less");
        }
        for (int index = 0; index < length; index++) {
            setItem(index, index < items.length ? items[index] : null);
        }
    }
}
