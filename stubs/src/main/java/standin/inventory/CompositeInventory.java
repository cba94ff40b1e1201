// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.Objects;

import org.bukkit.block.DoubleChest;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A double chest's inventory: the left half's slots first, then the right half's, kept in the
 * halves themselves, so both views stay in step.
 */
public final class CompositeInventory extends AbstractStandInInventory implements DoubleChestInventory {
    private final DoubleChest holder;
    private final Inventory left;
    private final Inventory right;

    public CompositeInventory(DoubleChest holder, Inventory left, Inventory right) {
        this.holder = Objects.requireNonNull(holder, "holder");
        this.left = Objects.requireNonNull(left, "left");
        this.right = Objects.requireNonNull(right, "right");
    }

    @Override
    protected ItemStack slot(int index) {
        return index < left.getSize() ? left.getItem(index) : right.getItem(index - left.getSize());
    }

    @Override
    protected void putSlot(int index, ItemStack item) {
        if (index < left.getSize()) {
            left.setItem(index, item);
        } else {
            right.setItem(index - left.getSize(), item);
        }
    }

    @Override
    public int getSize() {
        return left.getSize() + right.getSize();
    }

    @Override
    public Inventory getLeftSide() {
        return left;
    }

    @Override
    public Inventory getRightSide() {
        return right;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.CHEST;
    }

    @Override
    public DoubleChest getHolder() {
        return holder;
    }
}
