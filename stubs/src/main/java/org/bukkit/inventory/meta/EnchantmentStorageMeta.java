// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book, which stores enchantments instead of having them. */
public interface EnchantmentStorageMeta extends ItemMeta {
    /** An immutable copy. */
    Map<Enchantment, Integer> getStoredEnchants();

    boolean removeStoredEnchant(Enchantment enchantment);
}
