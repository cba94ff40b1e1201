// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

/** An editable copy of an item's data; ItemStack.setItemMeta writes it back. */
public interface ItemMeta extends PersistentDataHolder, Cloneable {
    boolean hasDisplayName();

    /** Null when the item has no custom name. */
    Component displayName();

    void displayName(Component displayName);

    boolean hasLore();

    /** Null when the item has no lore. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasEnchants();

    boolean hasEnchant(Enchantment enchantment);

    int getEnchantLevel(Enchantment enchantment);

    /** An immutable copy. */
    Map<Enchantment, Integer> getEnchants();

    /** False when nothing changed, or when the level is outside the enchantment's range and not forced. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    void removeEnchantments();

    ItemMeta clone();
}
