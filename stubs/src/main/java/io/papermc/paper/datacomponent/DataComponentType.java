// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package io.papermc.paper.datacomponent;

import org.bukkit.Keyed;

/** A kind of item data. */
public interface DataComponentType extends Keyed {
    /** A component that carries a value. */
    interface Valued<T> extends DataComponentType {
    }
}
