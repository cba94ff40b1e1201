// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.Locale;

/**
 * The particles a configuration may name: the plug-in's defaults and the one its tests configure;
 * the key is minecraft:<lower-case name>.
 */
public enum Particle implements Keyed {
    END_ROD, HAPPY_VILLAGER, FLAME;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
