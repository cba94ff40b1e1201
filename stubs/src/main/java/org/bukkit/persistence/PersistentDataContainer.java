// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Typed plugin data stored under namespaced keys. */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True when a value is stored under the key with the type's primitive type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    /** Null when nothing is stored; throws when the stored value has another primitive type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    boolean isEmpty();
}
