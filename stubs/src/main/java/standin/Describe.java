// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** One-line descriptions of items for the printed output. */
public final class Describe {
    private Describe() { }

    /** "2 x minecraft:chest \"Name\" damage=3 enchants{...} {tags}", or "empty". */
    public static String item(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "empty";
        StringBuilder text = new StringBuilder(stack.getAmount() + " x " + stack.getType().getKey());
        if (stack.hasItemMeta()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta.hasDisplayName()) {
                text.append(" \"").append(PlainTextComponentSerializer.plainText().serialize(meta.displayName())).append('"');
            }
            if (meta instanceof Damageable damageable && damageable.hasDamage()) {
                text.append(" damage=").append(damageable.getDamage());
            }
            enchantments(text, "enchants", meta.getEnchants());
            if (meta instanceof EnchantmentStorageMeta storage) enchantments(text, "stored", storage.getStoredEnchants());
            if (!meta.getPersistentDataContainer().isEmpty()) text.append(' ').append(meta.getPersistentDataContainer());
        }
        return text.toString();
    }

    private static void enchantments(StringBuilder text, String label, Map<Enchantment, Integer> enchantments) {
        if (enchantments.isEmpty()) return;
        text.append(' ').append(label).append('{');
        enchantments.forEach((enchantment, level) -> text.append(enchantment.getKey().getKey()).append('=').append(level).append(','));
        text.setLength(text.length() - 1);
        text.append('}');
    }
}
