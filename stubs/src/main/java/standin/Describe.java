// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** One-line descriptions of items for the printed output. */
public final class Describe {
    private Describe() { }

    /** "2 x minecraft:chest \"Name\" damage=3 {tags}", or "empty". */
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
            if (!meta.getPersistentDataContainer().isEmpty()) text.append(' ').append(meta.getPersistentDataContainer());
        }
        return text.toString();
    }
}
