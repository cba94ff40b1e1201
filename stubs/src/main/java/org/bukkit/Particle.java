// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.Locale;

/** The particles a configuration may name; the key is minecraft:<lower-case name>. */
public enum Particle implements Keyed {
    END_ROD, HAPPY_VILLAGER, ANGRY_VILLAGER, FLAME, SMOKE, CLOUD, CRIT, ENCHANTED_HIT, ENCHANT, HEART, NOTE,
    PORTAL, WITCH, ELECTRIC_SPARK, COMPOSTER, WAX_ON, WAX_OFF, SCRAPE, GLOW, TOTEM_OF_UNDYING, FIREWORK,
    BUBBLE, SPLASH, DRIPPING_WATER, DRIPPING_LAVA, SOUL_FIRE_FLAME, SNOWFLAKE, POOF, INSTANT_EFFECT;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
