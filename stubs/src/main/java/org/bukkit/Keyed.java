// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

/** Something identified by a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
