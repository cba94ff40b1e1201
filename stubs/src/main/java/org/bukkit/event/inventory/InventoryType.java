// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;

/** The kinds of inventories, with their default size and title. */
public enum InventoryType {
    CHEST(27, "Chest"),
    DISPENSER(9, "Dispenser"),
    DROPPER(9, "Dropper"),
    FURNACE(3, "Furnace"),
    WORKBENCH(10, "Crafting"),
    CRAFTING(5, "Crafting", false),
    ENCHANTING(2, "Enchanting"),
    BREWING(5, "Brewing"),
    PLAYER(41, "Player", false),
    CREATIVE(9, "Creative", false),
    MERCHANT(3, "Villager", false),
    ENDER_CHEST(27, "Ender Chest"),
    ANVIL(3, "Repairing"),
    SMITHING(4, "Upgrade Gear"),
    BEACON(1, "Beacon"),
    HOPPER(5, "Item Hopper"),
    SHULKER_BOX(27, "Shulker Box"),
    BARREL(27, "Barrel"),
    BLAST_FURNACE(3, "Blast Furnace"),
    LECTERN(1, "Lectern"),
    SMOKER(3, "Smoker"),
    LOOM(4, "Loom"),
    CARTOGRAPHY(3, "Cartography Table"),
    GRINDSTONE(3, "Repair & Disenchant"),
    STONECUTTER(2, "Stonecutter"),
    COMPOSTER(1, "Composter", false),
    CRAFTER(9, "Crafter");

    private final int defaultSize;
    private final String defaultTitle;
    private final boolean creatable;

    InventoryType(int defaultSize, String defaultTitle) {
        this(defaultSize, defaultTitle, true);
    }

    InventoryType(int defaultSize, String defaultTitle, boolean creatable) {
        this.defaultSize = defaultSize;
        this.defaultTitle = defaultTitle;
        this.creatable = creatable;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public Component defaultTitle() {
        return Component.text(defaultTitle);
    }

    /** Whether Bukkit.createInventory can make an inventory of this type. */
    public boolean isCreatable() {
        return creatable;
    }

    /** What a slot of a window is used for. */
    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
