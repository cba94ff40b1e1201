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

    public static final Enchantment PROTECTION = vanilla("protection");
    public static final Enchantment FIRE_PROTECTION = vanilla("fire_protection");
    public static final Enchantment FEATHER_FALLING = vanilla("feather_falling");
    public static final Enchantment BLAST_PROTECTION = vanilla("blast_protection");
    public static final Enchantment PROJECTILE_PROTECTION = vanilla("projectile_protection");
    public static final Enchantment RESPIRATION = vanilla("respiration");
    public static final Enchantment AQUA_AFFINITY = vanilla("aqua_affinity");
    public static final Enchantment THORNS = vanilla("thorns");
    public static final Enchantment DEPTH_STRIDER = vanilla("depth_strider");
    public static final Enchantment FROST_WALKER = vanilla("frost_walker");
    public static final Enchantment BINDING_CURSE = vanilla("binding_curse");
    public static final Enchantment SOUL_SPEED = vanilla("soul_speed");
    public static final Enchantment SWIFT_SNEAK = vanilla("swift_sneak");
    public static final Enchantment SHARPNESS = vanilla("sharpness");
    public static final Enchantment SMITE = vanilla("smite");
    public static final Enchantment BANE_OF_ARTHROPODS = vanilla("bane_of_arthropods");
    public static final Enchantment KNOCKBACK = vanilla("knockback");
    public static final Enchantment FIRE_ASPECT = vanilla("fire_aspect");
    public static final Enchantment LOOTING = vanilla("looting");
    public static final Enchantment SWEEPING_EDGE = vanilla("sweeping_edge");
    public static final Enchantment EFFICIENCY = vanilla("efficiency");
    public static final Enchantment SILK_TOUCH = vanilla("silk_touch");
    public static final Enchantment UNBREAKING = vanilla("unbreaking");
    public static final Enchantment FORTUNE = vanilla("fortune");
    public static final Enchantment POWER = vanilla("power");
    public static final Enchantment PUNCH = vanilla("punch");
    public static final Enchantment FLAME = vanilla("flame");
    public static final Enchantment INFINITY = vanilla("infinity");
    public static final Enchantment LUCK_OF_THE_SEA = vanilla("luck_of_the_sea");
    public static final Enchantment LURE = vanilla("lure");
    public static final Enchantment LOYALTY = vanilla("loyalty");
    public static final Enchantment IMPALING = vanilla("impaling");
    public static final Enchantment RIPTIDE = vanilla("riptide");
    public static final Enchantment CHANNELING = vanilla("channeling");
    public static final Enchantment MULTISHOT = vanilla("multishot");
    public static final Enchantment QUICK_CHARGE = vanilla("quick_charge");
    public static final Enchantment PIERCING = vanilla("piercing");
    public static final Enchantment DENSITY = vanilla("density");
    public static final Enchantment BREACH = vanilla("breach");
    public static final Enchantment WIND_BURST = vanilla("wind_burst");
    public static final Enchantment MENDING = vanilla("mending");
    public static final Enchantment VANISHING_CURSE = vanilla("vanishing_curse");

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

    private static Enchantment vanilla(String key) {
        Enchantment enchantment = new Vanilla(NamespacedKey.minecraft(key));
        BY_KEY.put(enchantment.getKey(), enchantment);
        return enchantment;
    }

    private static final class Vanilla extends Enchantment {
        private final NamespacedKey key;

        private Vanilla(NamespacedKey key) {
            this.key = Objects.requireNonNull(key, "key");
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
