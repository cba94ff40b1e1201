// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import standin.inventory.CompositeInventory;

/**
 * The holder of a double chest inventory. The left side holds slots 0..26: as in vanilla, that is
 * the half whose chest type is RIGHT.
 */
public class DoubleChest implements InventoryHolder {
    private final Chest left;
    private final Chest right;
    private final Inventory inventory;

    public DoubleChest(Chest left, Chest right) {
        this.left = Objects.requireNonNull(left, "left");
        this.right = Objects.requireNonNull(right, "right");
        this.inventory = new CompositeInventory(this, left.getBlockInventory(), right.getBlockInventory());
    }

    @Override
    public Inventory getInventory() { return inventory; }

    public InventoryHolder getLeftSide() { return left; }

    public InventoryHolder getRightSide() { return right; }

    /** The point between the two halves' centres. */
    public Location getLocation() {
        return new Location(left.getWorld(),
                (left.getX() + right.getX()) / 2.0 + 0.5,
                (left.getY() + right.getY()) / 2.0 + 0.5,
                (left.getZ() + right.getZ()) / 2.0 + 0.5);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DoubleChest that && that.left.getLocation().equals(left.getLocation())
                && that.right.getLocation().equals(right.getLocation());
    }

    @Override
    public int hashCode() { return Objects.hash(left.getLocation(), right.getLocation()); }
}
