/*
 * Creates the NamespacedKeys this plugin uses for persistent data and recipes, all in the plugin's
 * own namespace.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

import tr.pelrodor.vanillaCables.application.items.RecipeDescriptor;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;

public final class PluginKeys {
	private final Plugin plugin;
	/**
	 * Fixed keys are built once in the constructor and shared as public final fields.
	 */
	public final NamespacedKey itemId;
	public final NamespacedKey displayOwner;
	public final NamespacedKey cableOwner;
	public final NamespacedKey busOwner;
	public final NamespacedKey interactionComponent;
	public final NamespacedKey uiHolder;

	public PluginKeys(Plugin plugin) {
		this.plugin = Objects.requireNonNull(plugin, "plugin");
		itemId = new NamespacedKey(plugin, "item_id");
		displayOwner = new NamespacedKey(plugin, "display_owner");
		cableOwner = new NamespacedKey(plugin, "cable_owner");
		busOwner = new NamespacedKey(plugin, "bus_owner");
		interactionComponent = new NamespacedKey(plugin, "interaction_component");
		uiHolder = new NamespacedKey(plugin, "ui_holder");
	}

	/**
	 * Recipe keys are built on each call. The item form prefixes recipe_ to the item's serialized
	 * name, while the descriptor form uses its key value unchanged. Either text must be a valid
	 * key, or the NamespacedKey constructor throws.
	 */
	public NamespacedKey recipe(LogicalItemId itemId) {
		return new NamespacedKey(plugin, "recipe_" + itemId.serializedName());
	}

	public NamespacedKey recipe(RecipeDescriptor recipe) {
		return new NamespacedKey(plugin, recipe.keyValue());
	}
}
