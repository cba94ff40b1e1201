// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Set;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;

import standin.inventory.ItemData;
import standin.inventory.StandInEnchantmentStorageMeta;
import standin.inventory.StandInItemMeta;

/**
 * A type, an amount and the item's data (name, lore, plugin data, enchantments, stored
 * enchantments, damage).
 */
public class ItemStack implements Cloneable {
    /** Start of every serialized stack, followed by the format version. */
    private static final int MAGIC = 0x56435354;
    private static final int FORMAT_VERSION = 2;

    private Material type;
    private int amount;
    private ItemData data;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
        this.data = new ItemData();
    }

    /** An air stack of amount 0. */
    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The material's maximum stack size. */
    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public boolean hasItemMeta() {
        return !type.isAir() && !data.isDefault();
    }

    /** A copy of the item's data to edit; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return type == Material.ENCHANTED_BOOK
                ? new StandInEnchantmentStorageMeta(data.copy())
                : new StandInItemMeta(data.copy());
    }

    /** Replaces the item's data with a copy of the meta's; null clears it. */
    public boolean setItemMeta(ItemMeta meta) {
        if (meta == null) {
            data = new ItemData();
            return true;
        }
        if (!(meta instanceof StandInItemMeta standIn)) {
            throw new IllegalArgumentException("Unknown item meta " + meta.getClass().getName());
        }
        data = standIn.data().copy();
        return true;
    }

    /**
     * The component's value: MAX_DAMAGE is the material's durability (null when it has none);
     * CUSTOM_MODEL_DATA is always null, as no stand-in item carries it.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) {
        Object value;
        if (type == DataComponentTypes.MAX_DAMAGE) {
            value = this.type.getMaxDurability() > 0 ? (int) this.type.getMaxDurability() : null;
        } else if (type == DataComponentTypes.CUSTOM_MODEL_DATA) {
            value = null;
        } else {
            throw new IllegalArgumentException("Unknown data component " + type);
        }
        return (T) value;
    }

    /**
     * Same type, the same data, and the same amount unless ignoreCount is set. The plug-in
     * excludes no component, so the stand-in compares the whole data.
     */
    public boolean matchesWithoutData(ItemStack item, Set<? extends DataComponentType> excludeTypes, boolean ignoreCount) {
        Objects.requireNonNull(item, "item");
        return type == item.type && (ignoreCount || amount == item.amount) && data.equals(item.data);
    }

    /** Equal in everything but the amount. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return stack == this || (type == stack.type && data.equals(stack.data));
    }

    /**
     * The stand-in's own format: type key, amount and the item's data, names and lore as plain
     * text. Empty stacks cannot be serialized.
     */
    public byte[] serializeAsBytes() {
        if (isEmpty()) {
            throw new IllegalArgumentException("Cannot serialize an empty ItemStack");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(MAGIC);
            out.writeByte(FORMAT_VERSION);
            out.writeUTF(type.getKey().toString());
            out.writeInt(amount);
            data.write(out);
        } catch (IOException impossible) {
            throw new IllegalStateException("Could not serialize " + this, impossible);
        }
        return bytes.toByteArray();
    }

    /** Reads what serializeAsBytes wrote; anything else throws IllegalArgumentException. */
    public static ItemStack deserializeBytes(byte[] bytes) {
        Objects.requireNonNull(bytes, "bytes");
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (in.readInt() != MAGIC) {
                throw new IllegalArgumentException("Not a serialized ItemStack");
            }
            int version = in.readByte();
            if (version != FORMAT_VERSION) {
                throw new IllegalArgumentException("Unsupported ItemStack format version " + version);
            }
            String key = in.readUTF();
            NamespacedKey parsed = NamespacedKey.fromString(key);
            Material type = parsed == null ? null : Material.matchMaterial(parsed.toString());
            if (type == null || !parsed.getNamespace().equals(NamespacedKey.MINECRAFT)) {
                throw new IllegalArgumentException("Unknown material " + key);
            }
            ItemStack stack = new ItemStack(type, in.readInt());
            stack.data = ItemData.read(in);
            if (in.read() != -1) {
                throw new IllegalArgumentException("Trailing bytes after a serialized ItemStack");
            }
            return stack;
        } catch (IOException malformed) {
            throw new IllegalArgumentException("Malformed serialized ItemStack", malformed);
        }
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, data);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + data + "}";
    }
}
