// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

/** A crafting recipe. */
public interface Recipe {
    /** A copy of what the recipe makes. */
    ItemStack getResult();
}
