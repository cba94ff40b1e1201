// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.persistence;

/** Something that carries plugin data. */
public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
