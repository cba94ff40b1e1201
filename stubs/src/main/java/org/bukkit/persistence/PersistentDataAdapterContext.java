// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.persistence;

/** Handed to data types so they can build nested containers. */
public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
