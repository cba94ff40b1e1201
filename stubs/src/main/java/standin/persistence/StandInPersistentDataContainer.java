// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.persistence;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * The container behind item metas and entities: string values by key (the only kind the plug-in
 * stores), value equality and a binary form (keys written in sorted order, so equal containers
 * give equal bytes).
 */
public final class StandInPersistentDataContainer implements PersistentDataContainer {
    private static final PersistentDataAdapterContext CONTEXT = new PersistentDataAdapterContext() { };

    private final Map<NamespacedKey, String> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        // Only string primitives can be stored in this stub, and any other primitive type throws,
        // unlike Paper, which also accepts the other primitive types such as numbers, byte arrays
        // and nested containers.
        if (!(type.toPrimitive(value, CONTEXT) instanceof String primitive)) {
            throw new IllegalArgumentException("Unsupported primitive type " + type.getPrimitiveType().getName());
        }
        values.put(key, primitive);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object stored = values.get(Objects.requireNonNull(key, "key"));
        return stored != null && type.getPrimitiveType().isInstance(stored);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(Objects.requireNonNull(key, "key"));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object stored = values.get(Objects.requireNonNull(key, "key"));
        if (stored == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(stored)) {
            throw new IllegalArgumentException("The value under " + key + " is not a "
                    + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(stored), CONTEXT);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** A copy (the values are immutable strings). */
    public StandInPersistentDataContainer copy() {
        StandInPersistentDataContainer copy = new StandInPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInPersistentDataContainer that && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    /**
     * Writes and reads a form of this stub's own (a count, then key and value strings), not the
     * NBT bytes that Paper's serializeToBytes and readFromBytes use.
     */
    public void write(DataOutput out) throws IOException {
        List<Map.Entry<NamespacedKey, String>> entries = values.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .toList();
        out.writeInt(entries.size());
        for (Map.Entry<NamespacedKey, String> entry : entries) {
            out.writeUTF(entry.getKey().toString());
            out.writeUTF(entry.getValue());
        }
    }

    public static StandInPersistentDataContainer read(DataInput in) throws IOException {
        StandInPersistentDataContainer container = new StandInPersistentDataContainer();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            NamespacedKey parsed = NamespacedKey.fromString(key);
            if (parsed == null) {
                throw new IOException("Invalid persistent data key " + key);
            }
            container.values.put(parsed, in.readUTF());
        }
        return container;
    }
}
