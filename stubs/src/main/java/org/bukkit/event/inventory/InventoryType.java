// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;

/** The kinds of inventories, with their default size and title. */
public enum InventoryType {
    CHEST(27, "Chest"),
    CRAFTING(5, "Crafting"),
    PLAYER(41, "Player"),
    ANVIL(3, "Repairing"),
    HOPPER(5, "Item Hopper"),
    SHULKER_BOX(27, "Shulker Box"),
    BARREL(27, "Barrel");

    private final int defaultSize;
    private final String defaultTitle;

    InventoryType(int defaultSize, String defaultTitle) {
        this.defaultSize = defaultSize;
        this.defaultTitle = defaultTitle;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public Component defaultTitle() {
        return Component.text(defaultTitle);
    }

    /** What a slot of a window is used for. */
    public enum SlotType {
        RESULT, CRAFTING, CONTAINER, QUICKBAR, OUTSIDE
    }
}
