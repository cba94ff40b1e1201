// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

/** The meta of every item; like vanilla, every item's meta is Damageable. */
public class StandInItemMeta implements Damageable {
    protected final ItemData data;

    public StandInItemMeta(ItemData data) {
        this.data = Objects.requireNonNull(data, "data");
    }

    /** The data this meta edits; ItemStack.setItemMeta copies it. */
    public ItemData data() {
        return data;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data.persistentData;
    }

    @Override
    public boolean hasDisplayName() {
        return data.displayName != null;
    }

    @Override
    public Component displayName() {
        return data.displayName;
    }

    @Override
    public void displayName(Component displayName) {
        data.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return data.lore;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        data.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Map.copyOf(data.enchantments);
    }

    @Override
    public boolean removeEnchant(Enchantment enchantment) {
        return data.enchantments.remove(enchantment) != null;
    }

    @Override
    public boolean hasDamage() {
        return data.damage > 0;
    }

    @Override
    public int getDamage() {
        return data.damage;
    }

    @Override
    public void setDamage(int damage) {
        data.damage = Math.max(0, damage);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInItemMeta that && getClass() == that.getClass() && data.equals(that.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + data.toString().replaceFirst("^, ", "") + "}";
    }
}
