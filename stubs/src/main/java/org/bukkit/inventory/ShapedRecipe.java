// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * A recipe laid out in up to three rows of up to three symbols; a space is an empty cell. Each
 * other symbol stands for the material set with setIngredient.
 */
public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = Objects.requireNonNull(key, "key");
        Objects.requireNonNull(result, "result");
        if (result.isEmpty()) {
            throw new IllegalArgumentException("Recipe result must not be empty");
        }
        this.result = result.clone();
    }

    /** Sets the rows; all must have the same length of 1 to 3, and ingredients are reset. */
    public ShapedRecipe shape(String... shape) {
        Objects.requireNonNull(shape, "shape");
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes need 1 to 3 rows, not " + shape.length);
        }
        int width = Objects.requireNonNull(shape[0], "row").length();
        for (String row : shape) {
            Objects.requireNonNull(row, "row");
            if (row.isEmpty() || row.length() > 3) {
                throw new IllegalArgumentException("Crafting rows need 1 to 3 symbols, not " + row.length());
            }
            if (row.length() != width) {
                throw new IllegalArgumentException("Crafting recipes must be rectangular");
            }
        }
        rows = shape.clone();
        ingredients.clear();
        for (String row : rows) {
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ') {
                    ingredients.put(symbol, null);
                }
            }
        }
        return this;
    }

    /** The symbol must appear in the shape. */
    public ShapedRecipe setIngredient(char key, Material ingredient) {
        Objects.requireNonNull(ingredient, "ingredient");
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol '" + key + "' does not appear in the shape");
        }
        ingredients.put(key, ingredient);
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    /** A stack of one per symbol; null for symbols without an ingredient. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> map = new HashMap<>();
        ingredients.forEach((symbol, material) -> map.put(symbol, material == null ? null : new ItemStack(material)));
        return map;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ShapedRecipe{" + key + " " + String.join("/", rows) + " " + ingredients + " -> " + result + "}";
    }
}
