/*
 * Validated, immutable shaped-recipe definition whose grid rows are made of symbols mapped to
 * materials.
 */
package tr.pelrodor.vanillaCables.application.items;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

public record RecipeDescriptor(
        LogicalItemId result,
        int outputAmount,
        List<String> shape,
        Map<Character, Material> ingredients
) {
    public RecipeDescriptor {
        Objects.requireNonNull(result, "result");
        // Validation below runs on the immutable copies the record keeps.
        shape = List.copyOf(shape);
        ingredients = Map.copyOf(ingredients);

        // A shape needs 1 to 3 rows, each 1 to 3 characters long, and must yield at least one
        // item; rows may differ in length.
        if (outputAmount < 1 || shape.isEmpty() || shape.size() > 3 || shape.stream().anyMatch(row -> row.isEmpty() || row.length() > 3)) {
            throw new IllegalArgumentException("Invalid shaped recipe definition");
        }

        for (String row : shape) {
            for (char symbol : row.toCharArray()) {
                // A space marks an empty slot; ingredients that the shape never uses are accepted.
                if (symbol != ' ' && !ingredients.containsKey(symbol)) {
                    throw new IllegalArgumentException("Recipe shape uses an undefined ingredient: " + symbol);
                }
            }
        }
    }

    public String keyValue() {
        return "recipe_" + result.serializedName();
    }
}
