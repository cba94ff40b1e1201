// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

/** Matches a 3x3 crafting grid against shaped recipes, the way a crafting table does. */
public final class Crafting {
    private Crafting() {
    }

    /**
     * The grid is row-major; null and air are empty cells. A shape smaller than 3x3 may sit
     * anywhere and may be mirrored left to right; every cell outside it must be empty. The first
     * matching recipe's result is returned as a copy.
     */
    public static Optional<ItemStack> craft(Collection<Recipe> recipes, Material[] grid9) {
        Objects.requireNonNull(recipes, "recipes");
        Objects.requireNonNull(grid9, "grid9");
        if (grid9.length != 9) {
            throw new IllegalArgumentException("A crafting grid has 9 cells, not " + grid9.length);
        }
        for (Recipe recipe : recipes) {
            if (recipe instanceof ShapedRecipe shaped && matches(shaped, grid9)) {
                return Optional.of(shaped.getResult());
            }
        }
        return Optional.empty();
    }

    private static boolean matches(ShapedRecipe recipe, Material[] grid) {
        String[] shape = recipe.getShape();
        if (shape.length == 0) {
            return false;
        }
        int height = shape.length;
        int width = shape[0].length();
        Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
        for (int top = 0; top + height <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                if (matchesAt(shape, ingredients, grid, top, left, false)
                        || matchesAt(shape, ingredients, grid, top, left, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesAt(String[] shape, Map<Character, ItemStack> ingredients, Material[] grid,
            int top, int left, boolean mirrored) {
        int height = shape.length;
        int width = shape[0].length();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Material cell = grid[row * 3 + column];
                Material expected = null;
                int shapeRow = row - top;
                int shapeColumn = column - left;
                if (shapeRow >= 0 && shapeRow < height && shapeColumn >= 0 && shapeColumn < width) {
                    char symbol = shape[shapeRow].charAt(mirrored ? width - 1 - shapeColumn : shapeColumn);
                    ItemStack ingredient = symbol == ' ' ? null : ingredients.get(symbol);
                    expected = ingredient == null ? null : ingredient.getType();
                }
                boolean empty = cell == null || cell.isAir();
                if (expected == null ? !empty : cell != expected) {
                    return false;
                }
            }
        }
        return true;
    }
}
