// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

/** The stand-in's sound values and the registry that finds them by key. */
public final class StandInSound implements Sound {
    private static final List<Sound> ALL = new ArrayList<>();

    private final String name;
    private final NamespacedKey key;

    private StandInSound(String name, NamespacedKey key) {
        this.name = Objects.requireNonNull(name, "name");
        this.key = Objects.requireNonNull(key, "key");
    }

    public static Sound of(String name, String key) {
        Sound sound = new StandInSound(name, NamespacedKey.minecraft(key));
        ALL.add(sound);
        return sound;
    }

    public static Registry<Sound> registry() {
        // Touching a constant initialises Sound, which fills ALL.
        Objects.requireNonNull(Sound.BLOCK_NOTE_BLOCK_HAT);
        Map<NamespacedKey, Sound> byKey = new LinkedHashMap<>();
        ALL.forEach(sound -> byKey.put(sound.getKey(), sound));
        return new MapRegistry<>(byKey);
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return name; }

    /** A fixed registry over a map. */
    public record MapRegistry<T extends org.bukkit.Keyed>(Map<NamespacedKey, T> values) implements Registry<T> {
        public MapRegistry {
            values = Map.copyOf(values);
        }

        @Override public T get(NamespacedKey key) { return values.get(key); }
        @Override public Iterator<T> iterator() { return values.values().iterator(); }
    }
}
