/*
 * Immutable item description holding an id, a base material and translation keys for the name and
 * lore.
 */
package tr.pelrodor.vanillaCables.application.items;

import java.util.List;
import java.util.Objects;

import org.bukkit.Material;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

public record ItemDescriptor(
        LogicalItemId id,
        Material material,
        String nameKey,
        List<String> loreKeys
) {
    public ItemDescriptor {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(material, "material");
        Objects.requireNonNull(nameKey, "nameKey");
        // List.copyOf rejects a null list or null elements and detaches the record from the
        // caller's list.
        loreKeys = List.copyOf(loreKeys);
    }
}
