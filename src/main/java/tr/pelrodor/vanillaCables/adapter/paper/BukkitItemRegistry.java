/*
 * Creates the plugin's own item stacks from catalog entries and recognises them again later.
 * create writes the logical id into the stack's persistent data and fills the name and lore from
 * localization in the requested locale. identify reads that tag back and accepts it only while the
 * stack's material still equals the catalog material, so a tag carried onto another material
 * yields empty. Stacks are also converted to and from byte form.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Objects;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import tr.pelrodor.vanillaCables.application.items.ItemCatalog;
import tr.pelrodor.vanillaCables.application.items.ItemDescriptor;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

public final class BukkitItemRegistry {
    private final PluginKeys keys;
    private final LocalizationService localization;

    public BukkitItemRegistry(PluginKeys keys, LocalizationService localization) {
        this.keys = Objects.requireNonNull(keys, "keys");
        this.localization = Objects.requireNonNull(localization, "localization");
    }

    public ItemStack create(LogicalItemId id, int amount, String locale) {
        // Only amounts below 1 are rejected; no upper stack limit is checked here.
        if (amount < 1) {
            throw new IllegalArgumentException("Item amount must be positive");
        }
        ItemDescriptor descriptor = ItemCatalog.item(id);
        ItemStack stack = new ItemStack(descriptor.material(), amount);
        ItemMeta meta = stack.getItemMeta();
        // The identity lives only in this tag; the localized name and lore play no part in
        // identify.
        meta.getPersistentDataContainer().set(keys.itemId, PersistentDataType.STRING, id.serializedName());
        meta.displayName(Component.text(localization.text(locale, descriptor.nameKey())));
        meta.lore(descriptor.loreKeys().stream()
                .map(key -> Component.text(localization.text(locale, key)))
                .toList());
        stack.setItemMeta(meta);
        return stack;
    }

    public Optional<LogicalItemId> identify(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) {
            return Optional.empty();
        }
        String serialized = stack.getItemMeta().getPersistentDataContainer()
                .get(keys.itemId, PersistentDataType.STRING);
        // Untagged stacks and names LogicalItemId cannot parse give empty, and so does a parsed id
        // whose catalog material differs from the stack's type.
        return serialized == null
                ? Optional.empty()
                : LogicalItemId.fromSerializedName(serialized).filter(id -> ItemCatalog.item(id).material() == stack.getType());
    }

    public boolean is(ItemStack stack, LogicalItemId id) {
        return identify(stack).filter(id::equals).isPresent();
    }

    public SerializedItem serialize(ItemStack stack) {
        Objects.requireNonNull(stack, "stack");
        return SerializedItem.of(stack.serializeAsBytes());
    }

    public ItemStack deserialize(SerializedItem item) {
        Objects.requireNonNull(item, "item");
        return ItemStack.deserializeBytes(item.bytes());
    }
}
