// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** The vanilla enchantments, each known by its minecraft: key. */
public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = vanilla("protection", 4);
    public static final Enchantment FIRE_PROTECTION = vanilla("fire_protection", 4);
    public static final Enchantment FEATHER_FALLING = vanilla("feather_falling", 4);
    public static final Enchantment BLAST_PROTECTION = vanilla("blast_protection", 4);
    public static final Enchantment PROJECTILE_PROTECTION = vanilla("projectile_protection", 4);
    public static final Enchantment RESPIRATION = vanilla("respiration", 3);
    public static final Enchantment AQUA_AFFINITY = vanilla("aqua_affinity", 1);
    public static final Enchantment THORNS = vanilla("thorns", 3);
    public static final Enchantment DEPTH_STRIDER = vanilla("depth_strider", 3);
    public static final Enchantment FROST_WALKER = vanilla("frost_walker", 2);
    public static final Enchantment BINDING_CURSE = vanilla("binding_curse", 1);
    public static final Enchantment SOUL_SPEED = vanilla("soul_speed", 3);
    public static final Enchantment SWIFT_SNEAK = vanilla("swift_sneak", 3);
    public static final Enchantment SHARPNESS = vanilla("sharpness", 5);
    public static final Enchantment SMITE = vanilla("smite", 5);
    public static final Enchantment BANE_OF_ARTHROPODS = vanilla("bane_of_arthropods", 5);
    public static final Enchantment KNOCKBACK = vanilla("knockback", 2);
    public static final Enchantment FIRE_ASPECT = vanilla("fire_aspect", 2);
    public static final Enchantment LOOTING = vanilla("looting", 3);
    public static final Enchantment SWEEPING_EDGE = vanilla("sweeping_edge", 3);
    public static final Enchantment EFFICIENCY = vanilla("efficiency", 5);
    public static final Enchantment SILK_TOUCH = vanilla("silk_touch", 1);
    public static final Enchantment UNBREAKING = vanilla("unbreaking", 3);
    public static final Enchantment FORTUNE = vanilla("fortune", 3);
    public static final Enchantment POWER = vanilla("power", 5);
    public static final Enchantment PUNCH = vanilla("punch", 2);
    public static final Enchantment FLAME = vanilla("flame", 1);
    public static final Enchantment INFINITY = vanilla("infinity", 1);
    public static final Enchantment LUCK_OF_THE_SEA = vanilla("luck_of_the_sea", 3);
    public static final Enchantment LURE = vanilla("lure", 3);
    public static final Enchantment LOYALTY = vanilla("loyalty", 3);
    public static final Enchantment IMPALING = vanilla("impaling", 5);
    public static final Enchantment RIPTIDE = vanilla("riptide", 3);
    public static final Enchantment CHANNELING = vanilla("channeling", 1);
    public static final Enchantment MULTISHOT = vanilla("multishot", 1);
    public static final Enchantment QUICK_CHARGE = vanilla("quick_charge", 3);
    public static final Enchantment PIERCING = vanilla("piercing", 4);
    public static final Enchantment DENSITY = vanilla("density", 5);
    public static final Enchantment BREACH = vanilla("breach", 4);
    public static final Enchantment WIND_BURST = vanilla("wind_burst", 3);
    public static final Enchantment MENDING = vanilla("mending", 1);
    public static final Enchantment VANISHING_CURSE = vanilla("vanishing_curse", 1);

    public abstract int getMaxLevel();

    public abstract int getStartLevel();

    /** The enchantment with this key, or null. */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    /** Every enchantment, in declaration order. */
    public static Enchantment[] values() {
        return List.copyOf(BY_KEY.values()).toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
        return "Enchantment[" + getKey() + "]";
    }

    private static Enchantment vanilla(String key, int maxLevel) {
        Enchantment enchantment = new Vanilla(NamespacedKey.minecraft(key), maxLevel);
        BY_KEY.put(enchantment.getKey(), enchantment);
        return enchantment;
    }

    private static final class Vanilla extends Enchantment {
        private final NamespacedKey key;
        private final int maxLevel;

        private Vanilla(NamespacedKey key, int maxLevel) {
            this.key = Objects.requireNonNull(key, "key");
            this.maxLevel = maxLevel;
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }

        @Override
        public int getMaxLevel() {
            return maxLevel;
        }

        @Override
        public int getStartLevel() {
            return 1;
        }
    }
}
