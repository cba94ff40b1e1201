// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

/** The meta of an enchanted book. */
public final class StandInEnchantmentStorageMeta extends StandInItemMeta implements EnchantmentStorageMeta {
    public StandInEnchantmentStorageMeta(ItemData data) {
        super(data);
    }

    @Override
    public boolean hasStoredEnchants() {
        return !data.storedEnchantments.isEmpty();
    }

    @Override
    public boolean hasStoredEnchant(Enchantment enchantment) {
        return data.storedEnchantments.containsKey(enchantment);
    }

    @Override
    public int getStoredEnchantLevel(Enchantment enchantment) {
        return data.storedEnchantments.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Map.copyOf(data.storedEnchantments);
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return add(data.storedEnchantments, enchantment, level, ignoreLevelRestriction);
    }

    @Override
    public boolean removeStoredEnchant(Enchantment enchantment) {
        return data.storedEnchantments.remove(enchantment) != null;
    }

    @Override
    public StandInEnchantmentStorageMeta clone() {
        return new StandInEnchantmentStorageMeta(data.copy());
    }
}
