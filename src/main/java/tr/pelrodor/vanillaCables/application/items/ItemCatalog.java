/*
 * Defines the fixed set of custom items and their shaped crafting recipes as static, immutable
 * tables built when the class loads. Each item pairs a LogicalItemId with a base Material and
 * translation keys derived from the id's serialized name, and BY_ID indexes that list by id. Each
 * recipe is checked by RecipeDescriptor's constructor during initialization, so a malformed entry
 * makes the class fail to load.
 */
package tr.pelrodor.vanillaCables.application.items;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Material;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

public final class ItemCatalog {
    /**
     * Two ids share DIAMOND, so the base material alone does not tell these items apart.
     */
    private static final List<ItemDescriptor> ITEMS = List.of(
            item(LogicalItemId.CABLE, Material.END_ROD),
            item(LogicalItemId.CABLE_BUS, Material.IRON_BLOCK),
            item(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE, Material.REDSTONE),
            item(LogicalItemId.FILTER_CAPACITY_UPGRADE, Material.GOLD_INGOT),
            item(LogicalItemId.UPGRADE_CAPACITY_UPGRADE, Material.DIAMOND),
            item(LogicalItemId.FORMAT_CHEST_UPGRADE, Material.DIAMOND)
    );

    /**
     * toUnmodifiableMap throws on a duplicate key, so each id may appear only once in ITEMS.
     */
    private static final Map<LogicalItemId, ItemDescriptor> BY_ID = ITEMS.stream()
            .collect(Collectors.toUnmodifiableMap(ItemDescriptor::id, Function.identity()));

    /**
     * Every result here also appears in ITEMS; CABLE yields four per craft from one row, and
     * CABLE_BUS uses a one-column, three-row shape.
     */
    private static final List<RecipeDescriptor> RECIPES = List.of(
            recipe(LogicalItemId.CABLE, 4, List.of("NIN"), Map.of('N', Material.IRON_NUGGET, 'I', Material.IRON_INGOT)),
            recipe(LogicalItemId.CABLE_BUS, 1, List.of("N", "I", "N"), Map.of('N', Material.IRON_NUGGET, 'I', Material.IRON_INGOT)),
            recipe(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE, 1, List.of("IRI"), Map.of('I', Material.IRON_INGOT, 'R', Material.REDSTONE)),
            recipe(LogicalItemId.FILTER_CAPACITY_UPGRADE, 1, List.of("IGI"), Map.of('I', Material.IRON_INGOT, 'G', Material.GOLD_INGOT)),
            recipe(LogicalItemId.UPGRADE_CAPACITY_UPGRADE, 1, List.of("IDI"), Map.of('I', Material.IRON_INGOT, 'D', Material.DIAMOND)),
            recipe(LogicalItemId.FORMAT_CHEST_UPGRADE, 1, List.of("NDN"), Map.of('N', Material.IRON_NUGGET, 'D', Material.DIAMOND))
    );

    private ItemCatalog() {
    }

    public static List<ItemDescriptor> items() {
        return ITEMS;
    }

    /**
     * Returns null for an id with no entry in ITEMS.
     */
    public static ItemDescriptor item(LogicalItemId id) {
        return BY_ID.get(id);
    }

    public static List<RecipeDescriptor> recipes() {
        return RECIPES;
    }

    private static ItemDescriptor item(LogicalItemId id, Material material) {
        // A serialized name s yields the key item.s.name and the single lore key item.s.lore.
        String prefix = "item." + id.serializedName();
        return new ItemDescriptor(id, material, prefix + ".name", List.of(prefix + ".lore"));
    }

    private static RecipeDescriptor recipe(LogicalItemId result, int amount, List<String> shape, Map<Character, Material> ingredients) {
        return new RecipeDescriptor(result, amount, shape, ingredients);
    }
}
