// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.Objects;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's inventory: slots 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate,
 * 39 helmet, 40 off hand. addItem and removeItem work on slots 0-35.
 */
public final class StandInPlayerInventory extends AbstractStandInInventory implements PlayerInventory {
    public static final int SIZE = 41;
    public static final int STORAGE_SIZE = 36;
    private static final int BOOTS = 36;
    private static final int LEGGINGS = 37;
    private static final int CHESTPLATE = 38;
    private static final int HELMET = 39;
    private static final int OFF_HAND = 40;

    private final HumanEntity holder;
    private final ItemStack[] slots = new ItemStack[SIZE];
    private int heldItemSlot;

    public StandInPlayerInventory(HumanEntity holder) {
        this.holder = Objects.requireNonNull(holder, "holder");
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
    protected int storageSize() {
        return STORAGE_SIZE;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.PLAYER;
    }

    @Override
    public HumanEntity getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack stack = getItem(index(slot));
        return stack == null ? ItemStack.empty() : stack;
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(EquipmentSlot.HAND, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * Only the stored index changes in this stub. Paper also tells the player's client which
     * hotbar slot is now held.
     */
    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Held slot must be 0-8, not " + slot);
        }
        heldItemSlot = slot;
    }

    private int index(EquipmentSlot slot) {
        return switch (Objects.requireNonNull(slot, "slot")) {
            case HAND -> heldItemSlot;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> LEGGINGS;
            case CHEST -> CHESTPLATE;
            case HEAD -> HELMET;
            case BODY -> throw new IllegalArgumentException("Players have no body slot");
        };
    }
}
