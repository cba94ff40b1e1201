// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;

import standin.persistence.StandInPersistentDataContainer;

/**
 * Everything an item stack carries besides type and amount. ItemStack owns one; every ItemMeta
 * works on its own copy until it is set back. Names and lore compare by their plain text, the form
 * in which they are serialized.
 */
public final class ItemData {
    public Component displayName;
    public List<Component> lore;
    public StandInPersistentDataContainer persistentData = new StandInPersistentDataContainer();
    public final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    public final Map<Enchantment, Integer> storedEnchantments = new LinkedHashMap<>();
    public int damage;

    public ItemData copy() {
        ItemData copy = new ItemData();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : List.copyOf(lore);
        copy.persistentData = persistentData.copy();
        copy.enchantments.putAll(enchantments);
        copy.storedEnchantments.putAll(storedEnchantments);
        copy.damage = damage;
        return copy;
    }

    /** True when nothing differs from a fresh stack. */
    public boolean isDefault() {
        return equals(new ItemData());
    }

    @Override
    public boolean equals(Object other) {
        // Two names with the same text but a different colour or style count as equal here, while
        // Paper's item meta compares the full components.
        return other instanceof ItemData that
                && Objects.equals(plain(displayName), plain(that.displayName))
                && Objects.equals(plainLore(lore), plainLore(that.lore))
                && persistentData.equals(that.persistentData)
                && enchantments.equals(that.enchantments)
                && storedEnchantments.equals(that.storedEnchantments)
                && damage == that.damage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(plain(displayName), plainLore(lore), persistentData, enchantments, storedEnchantments, damage);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (displayName != null) text.append(", name=").append(plain(displayName));
        if (lore != null) text.append(", lore=").append(plainLore(lore));
        if (!persistentData.isEmpty()) text.append(", data=").append(persistentData);
        if (damage != 0) text.append(", damage=").append(damage);
        return text.toString();
    }

    public void write(DataOutput out) throws IOException {
        writeOptionalString(out, displayName == null ? null : plain(displayName));
        out.writeInt(lore == null ? -1 : lore.size());
        if (lore != null) {
            for (Component line : lore) {
                out.writeUTF(plain(line));
            }
        }
        out.writeInt(damage);
        persistentData.write(out);
    }

    public static ItemData read(DataInput in) throws IOException {
        ItemData data = new ItemData();
        String name = readOptionalString(in);
        data.displayName = name == null ? null : Component.text(name);
        int loreLines = in.readInt();
        if (loreLines >= 0) {
            List<Component> lore = new ArrayList<>();
            for (int i = 0; i < loreLines; i++) {
                lore.add(Component.text(in.readUTF()));
            }
            data.lore = List.copyOf(lore);
        }
        data.damage = in.readInt();
        data.persistentData = StandInPersistentDataContainer.read(in);
        return data;
    }

    static String plain(Component component) {
        return component == null ? null : PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static List<String> plainLore(List<Component> lore) {
        return lore == null ? null : lore.stream().map(ItemData::plain).toList();
    }

    private static void writeOptionalString(DataOutput out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) out.writeUTF(value);
    }

    private static String readOptionalString(DataInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
