// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

import standin.block.StandInBlockData;

/**
 * The materials VanillaCables, its resources, its tests and the README name, plus a match for
 * every selector of families.yaml (the iron shovel, hoe and armor pieces). Each constant is
 * declared with a flag string (b = block, i = item, a = air), its maximum stack size (64 when
 * omitted) and its maximum durability (0 when omitted).
 */
public enum Material implements Keyed {
    AIR("bia"),
    LAVA("b"),
    STONE("bi"),
    COBBLESTONE("bi"),
    DIRT("bi"),
    SAND("bi"),
    GRAVEL("bi"),
    CLAY("bi"),
    IRON_BLOCK("bi"),
    GLASS_PANE("bi"),
    CHEST("bi"),
    BARREL("bi"),
    HOPPER("bi"),
    ANVIL("bi"),
    END_ROD("bi"),
    BARRIER("bi"),
    SHULKER_BOX("bi", 1),
    OAK_PLANKS("bi"),
    OAK_LOG("bi"),
    CRIMSON_STEM("bi"),
    WHITE_WOOL("bi"),
    ORANGE_CONCRETE("bi"),
    LIGHT_BLUE_CONCRETE("bi"),
    YELLOW_CONCRETE("bi"),
    LIME_WOOL("bi"),
    GRAY_CONCRETE("bi"),
    GRAY_STAINED_GLASS_PANE("bi"),
    LIGHT_GRAY_CONCRETE("bi"),
    BLUE_CONCRETE("bi"),
    RED_WOOL("bi"),
    RED_SHULKER_BOX("bi", 1),
    BLACK_WOOL("bi"),
    PAPER("i"),
    BOOK("i"),
    NAME_TAG("i"),
    ARROW("i"),
    ITEM_FRAME("i"),
    DIAMOND("i"),
    REDSTONE("i"),
    IRON_INGOT("i"),
    GOLD_INGOT("i"),
    IRON_NUGGET("i"),
    ENCHANTED_BOOK("i", 1),
    IRON_SWORD("i", 1, 250),
    IRON_SHOVEL("i", 1, 250),
    IRON_PICKAXE("i", 1, 250),
    IRON_AXE("i", 1, 250),
    IRON_HOE("i", 1, 250),
    IRON_HELMET("i", 1, 165),
    IRON_CHESTPLATE("i", 1, 240),
    IRON_LEGGINGS("i", 1, 225),
    IRON_BOOTS("i", 1, 195),
    TURTLE_HELMET("i", 1, 275);

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final boolean block;
    private final boolean item;
    private final boolean air;
    private final int maxStackSize;
    private final short maxDurability;
    private final NamespacedKey key;

    Material(String flags) {
        this(flags, 64, 0);
    }

    Material(String flags, int maxStackSize) {
        this(flags, maxStackSize, 0);
    }

    Material(String flags, int maxStackSize, int maxDurability) {
        this.block = flags.indexOf('b') >= 0;
        this.item = flags.indexOf('i') >= 0;
        this.air = flags.indexOf('a') >= 0;
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return air;
    }

    /** The stand-in knows no legacy materials. */
    public boolean isLegacy() {
        return false;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public BlockData createBlockData() {
        return StandInBlockData.of(this);
    }

    /**
     * "minecraft:stone", "stone" and "STONE" all give STONE; unknown names give null.
     */
    public static Material matchMaterial(String name) {
        String filtered = name;
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
