// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package io.papermc.paper.datacomponent;

import org.bukkit.Keyed;

/** A kind of item data. */
public interface DataComponentType extends Keyed {
    boolean isPersistent();

    /** A component that carries a value. */
    interface Valued<T> extends DataComponentType {
    }

    /** A component that is either present or absent. */
    interface NonValued extends DataComponentType {
    }
}
