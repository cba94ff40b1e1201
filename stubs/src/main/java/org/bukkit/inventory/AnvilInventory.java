// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

/** An anvil's slots: 0 first item, 1 second item, 2 result. */
public interface AnvilInventory extends Inventory {
    /** The text typed into the rename field, or null. */
    String getRenameText();
}
