package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.items.ItemCatalog;
import tr.pelrodor.vanillaCables.application.items.RecipeDescriptor;

/**
 * Registers one shaped recipe per catalog recipe on start and removes the same keys on stop, so a
 * restart never finds its own keys still taken.
 */
public final class RecipeService implements LifecycleService {
    private final JavaPlugin plugin;
    private final PluginKeys keys;
    private final BukkitItemRegistry items;

    public RecipeService(JavaPlugin plugin, PluginKeys keys, BukkitItemRegistry items) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.keys = Objects.requireNonNull(keys, "keys");
        this.items = Objects.requireNonNull(items, "items");
    }

    @Override
    public void start() {
        for (RecipeDescriptor descriptor : ItemCatalog.recipes()) {
            NamespacedKey key = keys.recipe(descriptor);
            // No player asks for the result, so a null locale lets the catalog fall back to its
            // default and server locales. The name and lore are fixed when the result is made.
            ShapedRecipe recipe = new ShapedRecipe(key, items.create(descriptor.result(), descriptor.outputAmount(), null));
            recipe.shape(descriptor.shape().toArray(String[]::new));
            String symbols = String.join("", descriptor.shape());
            for (Map.Entry<Character, Material> ingredient : descriptor.ingredients().entrySet()) {
                // Ingredients the shape never uses are allowed by the descriptor but not by the
                // recipe, so they are skipped.
                if (symbols.indexOf(ingredient.getKey()) >= 0) {
                    recipe.setIngredient(ingredient.getKey(), ingredient.getValue());
                }
            }
            if (!plugin.getServer().addRecipe(recipe)) {
                plugin.getLogger().warning("Recipe could not be registered: " + key);
            }
        }
    }

    @Override
    public void stop() {
        for (RecipeDescriptor descriptor : ItemCatalog.recipes()) {
            plugin.getServer().removeRecipe(keys.recipe(descriptor));
        }
    }
}
