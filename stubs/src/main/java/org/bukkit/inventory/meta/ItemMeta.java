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

    /** Null when the item has no lore. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    /** An immutable copy. */
    Map<Enchantment, Integer> getEnchants();

    boolean removeEnchant(Enchantment enchantment);
}
