// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import standin.StandInSound;

/** Keyed values looked up by key. */
public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = StandInSound.registry();

    /** Null when no value has this key. */
    T get(NamespacedKey key);
}
