// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A container or menu inventory: a fixed number of slots, a type, a holder and a title. */
public class StandInInventory extends AbstractStandInInventory {
    private final InventoryType type;
    private final ItemStack[] slots;
    private final Component title;
    private InventoryHolder holder;

    /** A null title means the type's default title. */
    public StandInInventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.type = Objects.requireNonNull(type, "type");
        if (size < 1) {
            throw new IllegalArgumentException("Inventory size must be positive, not " + size);
        }
        this.slots = new ItemStack[size];
        this.title = title == null ? type.defaultTitle() : title;
        this.holder = holder;
    }

    /** What Server.createInventory(holder, size, title) makes: a chest of 9 to 54 slots. */
    public static StandInInventory create(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        return new StandInInventory(holder, InventoryType.CHEST, size, title);
    }

    /** What Server.createInventory(holder, type, title) makes; ANVIL gives an AnvilInventory. */
    public static StandInInventory create(InventoryHolder holder, InventoryType type, Component title) {
        Objects.requireNonNull(type, "type");
        if (type == InventoryType.ANVIL) {
            return new StandInAnvilInventory(holder, title);
        }
        return new StandInInventory(holder, type, type.getDefaultSize(), title);
    }

    /** The title a window showing this inventory gets. */
    public Component title() {
        return title;
    }

    @Override
    protected ItemStack slot(int index) {
        return slots[index];
    }

    @Override
    protected void putSlot(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
