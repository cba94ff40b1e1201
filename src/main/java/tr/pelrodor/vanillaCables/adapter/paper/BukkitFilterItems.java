/*
 * Converts Bukkit item stacks into serialized one-item templates and back, and builds FilterItem
 * descriptions for the filter logic. template() first looks for a cached sample of the same
 * material that matches the stack, and serializes a one-item copy only on a miss. stack()
 * deserializes a template once and hands out clones, and describe() caches one description per
 * template. Descriptions hold the bytes of a copy with enchantments and damage removed, plus the
 * original's enchantment levels, remaining durability percentage and item families. The two
 * identity maps are cleared completely when they reach their cap instead of evicting single
 * entries. It also lists the non-legacy item materials by reflection.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

import tr.pelrodor.vanillaCables.application.bus.FilterItem;
import tr.pelrodor.vanillaCables.application.bus.ItemFamilyRegistry;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/**
 * Filter-item identity work that has to touch the Bukkit API. Templates, reconstructed stacks and
 * descriptions are cached, so the expensive work happens at most once per distinct item until a
 * cache is flushed.
 */
public final class BukkitFilterItems {
    /** Distinct item shapes tracked by the exact identity caches before flushing. */
    private static final int MAX_CACHED_IDENTITIES = 4096;
    /** Templates retained per {@link Material} for similarity lookups. */
    private static final int MAX_TEMPLATES_PER_MATERIAL = 32;
    /**
     * Given to Paper's matchesWithoutData as the set of excluded component types; being empty,
     * every data component must match, and the true argument ignores the amount.
     */
    private static final Set<DataComponentType> COMPARE_ALL = Set.of();

    private final ItemFamilyRegistry families;
    /**
     * Samples are grouped by material, up to 32 each, and a sample is reused when the matching
     * predicate accepts the queried stack.
     */
    private final SimilarityCache<Material, ItemStack, SerializedItem> templates =
            new SimilarityCache<>(MAX_TEMPLATES_PER_MATERIAL,
                    (sample, query) -> sample.matchesWithoutData(query, COMPARE_ALL, true));
    private final Map<SerializedItem, FilterItem> descriptions = new ConcurrentHashMap<>();
    private final Map<SerializedItem, ItemStack> prototypes = new ConcurrentHashMap<>();

    public BukkitFilterItems(ItemFamilyRegistry families) {
        this.families = Objects.requireNonNull(families, "families");
    }

    /**
     * The serialized single-item template of an example stack. A matching cached sample is reused
     * without serializing the stack again.
     */
    public SerializedItem template(ItemStack example) {
        // The supplier runs only when no cached sample of this material matches the example.
        return templates.get(example.getType(), example, () -> {
            // The clone leaves the caller's stack untouched, and forcing amount 1 makes a stack of
            // 64 and a stack of 1 serialize to the same bytes.
            ItemStack copy = example.clone();
            copy.setAmount(1);
            return new SimilarityCache.Sample<>(copy, SerializedItem.of(copy.serializeAsBytes()));
        });
    }

    /** A fresh single-item stack built from a template. */
    public ItemStack stack(SerializedItem template) {
        ItemStack prototype = prototypes.get(template);
        if (prototype == null) {
            prototype = ItemStack.deserializeBytes(template.bytes());
            prototype.setAmount(1);
            // At 4096 entries the whole map is emptied, so the put below starts a fresh map
            // holding one entry.
            if (prototypes.size() >= MAX_CACHED_IDENTITIES) {
                prototypes.clear();
            }
            prototypes.put(template, prototype);
        }
        // Each caller gets its own clone, so changing it cannot alter the cached prototype.
        return prototype.clone();
    }

    /** The pure description of a stored template. */
    public FilterItem describe(SerializedItem template) {
        // The template is deserialized only when no description is cached for it.
        return cached(template, () -> describeStack(stack(template)));
    }

    /** Describes an item stack, keyed by its template. */
    public FilterItem describe(ItemStack original) {
        // Resolving the template first keys the description exactly as template() would, so stacks
        // that differ only in amount share one description.
        return describe(template(original), original);
    }

    /** Describes an item stack whose already-resolved template is known. */
    public FilterItem describe(SerializedItem template, ItemStack original) {
        // The caller must pass the template that belongs to original; on a cache hit original is
        // not inspected at all.
        return cached(template, () -> describeStack(original));
    }

    /**
     * Plain get, compute, put sequence; when a miss arrives at the 4096 cap, the map is emptied
     * before the new entry is stored.
     */
    private FilterItem cached(SerializedItem template, Supplier<FilterItem> describer) {
        FilterItem known = descriptions.get(template);
        if (known != null) {
            return known;
        }
        FilterItem described = describer.get();
        if (descriptions.size() >= MAX_CACHED_IDENTITIES) {
            descriptions.clear();
        }
        descriptions.put(template, described);
        return described;
    }

    private FilterItem describeStack(ItemStack original) {
        // The normalized copy is the identity part of the description; two swords that differ only
        // in enchantments or damage produce the same normalized bytes.
        ItemStack normalized = original.clone();
        normalized.setAmount(1);
        ItemMeta normalizedMeta = normalized.getItemMeta();
        if (normalizedMeta != null) {
            // Iterates over a copy of the keys so that removing enchantments does not change the
            // set being walked.
            for (Enchantment enchantment : Set.copyOf(normalizedMeta.getEnchants().keySet())) {
                normalizedMeta.removeEnchant(enchantment);
            }
            if (normalizedMeta instanceof EnchantmentStorageMeta storage) {
                for (Enchantment enchantment : Set.copyOf(storage.getStoredEnchants().keySet())) {
                    storage.removeStoredEnchant(enchantment);
                }
            }
            if (normalizedMeta instanceof Damageable damageable) {
                damageable.setDamage(0);
            }
            // getItemMeta returns a copy, so the edits only reach the stack once the meta is set
            // back.
            normalized.setItemMeta(normalizedMeta);
        }

        // Insertion order is kept: all direct enchantments first, then stored ones, each group
        // sorted by full namespaced key. The map key drops the namespace, so sharpness 5 becomes
        // "direct:sharpness" = 5. The prefix keeps a stored book enchantment separate from an
        // applied one of the same kind.
        Map<String, Integer> enchantments = new LinkedHashMap<>();
        ItemMeta originalMeta = original.getItemMeta();
        originalMeta.getEnchants().entrySet().stream()
                .sorted(Map.Entry.comparingByKey((left, right) ->
                        left.getKey().toString().compareTo(right.getKey().toString())))
                .forEach(entry -> enchantments.put("direct:" + entry.getKey().getKey(), entry.getValue()));
        if (originalMeta instanceof EnchantmentStorageMeta storage) {
            storage.getStoredEnchants().entrySet().stream()
                    .sorted(Map.Entry.comparingByKey((left, right) ->
                            left.getKey().toString().compareTo(right.getKey().toString())))
                    .forEach(entry -> enchantments.put("stored:" + entry.getKey().getKey(), entry.getValue()));
        }

        // Durability is measured on the original, since the normalized copy has had its damage
        // reset.
        OptionalInt durability = remainingDurability(original);
        String material = original.getType().getKey().toString();
        // Families are looked up by the full material key, such as "minecraft:diamond_sword".
        return new FilterItem(
                material,
                SerializedItem.of(normalized.serializeAsBytes()),
                enchantments,
                durability,
                Set.copyOf(families.familiesOf(material)));
    }

    public ItemFamilyRegistry families() {
        return families;
    }

    /**
     * Returns the remaining durability as a percentage rounded down, preferring the stack's
     * MAX_DAMAGE component over the material default. With maximum 250 and damage 100, 150 remain
     * and the result is 60. Damage above the maximum clamps to 0, and a maximum of 0 or less gives
     * empty, as does meta that is not Damageable.
     */
    private static OptionalInt remainingDurability(ItemStack stack) {
        if (!(stack.getItemMeta() instanceof Damageable damageable)) {
            return OptionalInt.empty();
        }
        Integer maximumData = stack.getData(DataComponentTypes.MAX_DAMAGE);
        int maximum = maximumData == null ? stack.getType().getMaxDurability() : maximumData;
        if (maximum <= 0) {
            return OptionalInt.empty();
        }
        int remaining = Math.max(0, maximum - damageable.getDamage());
        return OptionalInt.of((int) Math.floor(remaining * 100.0 / maximum));
    }

    /**
     * Checks legacy status first; because of short-circuiting, the supplied item check is never
     * invoked for legacy materials.
     */
    static boolean isUsableItemMaterial(Material material, BooleanSupplier itemCheck) {
        return !material.isLegacy() && itemCheck.getAsBoolean();
    }

    /**
     * Names every real item {@link Material} in the installed implementation.
     */
    static Set<String> usableMaterialKeys() {
        // Collects public static fields of type Material, that is the enum constants, in
        // declaration order. The returned Set.copyOf has no defined iteration order.
        Set<String> keys = new LinkedHashSet<>();
        for (Field field : Material.class.getFields()) {
            if (field.getType() != Material.class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Material material = (Material) field.get(null);
                if (isUsableItemMaterial(material, material::isItem)) {
                    keys.add(material.getKey().toString());
                }
            } catch (IllegalAccessException impossible) {
                // Material's public fields are accessible, so this path is not expected; the
                // checked exception is rethrown unchecked.
                throw new IllegalStateException("Could not inspect Bukkit materials", impossible);
            }
        }
        return Set.copyOf(keys);
    }
}
