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
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Map.copyOf(data.storedEnchantments);
    }

    @Override
    public boolean removeStoredEnchant(Enchantment enchantment) {
        return data.storedEnchantments.remove(enchantment) != null;
    }
}
