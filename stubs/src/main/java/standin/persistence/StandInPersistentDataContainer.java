// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.persistence;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
 * The container behind item metas and entities: primitive values by key, deep copies, value
 * equality and a binary form (keys written in sorted order, so equal containers give equal bytes).
 */
public final class StandInPersistentDataContainer implements PersistentDataContainer {
    private static final PersistentDataAdapterContext CONTEXT = StandInPersistentDataContainer::new;
    private static final List<Class<?>> PRIMITIVES = List.of(Byte.class, Short.class, Integer.class, Long.class,
            Float.class, Double.class, String.class, byte[].class, int[].class, long[].class,
            PersistentDataContainer.class);

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        P primitive = type.toPrimitive(value, CONTEXT);
        if (!PRIMITIVES.contains(type.getPrimitiveType()) || !type.getPrimitiveType().isInstance(primitive)) {
            throw new IllegalArgumentException("Unsupported primitive type " + type.getPrimitiveType().getName());
        }
        values.put(key, copyOf(primitive));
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
        return type.fromPrimitive(type.getPrimitiveType().cast(copyOf(stored)), CONTEXT);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** A deep copy. */
    public StandInPersistentDataContainer copy() {
        StandInPersistentDataContainer copy = new StandInPersistentDataContainer();
        values.forEach((key, value) -> copy.values.put(key, copyOf(value)));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StandInPersistentDataContainer that) || !values.keySet().equals(that.values.keySet())) {
            return false;
        }
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (!Objects.deepEquals(entry.getValue(), that.values.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            hash += entry.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] {entry.getValue()});
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> {
            String shown = Arrays.deepToString(new Object[] {value});
            text.append(text.length() > 1 ? ", " : "").append(key).append('=')
                    .append(shown, 1, shown.length() - 1);
        });
        return text.append('}').toString();
    }

    public void write(DataOutput out) throws IOException {
        List<Map.Entry<NamespacedKey, Object>> entries = values.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .toList();
        out.writeInt(entries.size());
        for (Map.Entry<NamespacedKey, Object> entry : entries) {
            writeString(out, entry.getKey().toString());
            writeValue(out, entry.getValue());
        }
    }

    public static StandInPersistentDataContainer read(DataInput in) throws IOException {
        StandInPersistentDataContainer container = new StandInPersistentDataContainer();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = readString(in);
            NamespacedKey parsed = NamespacedKey.fromString(key);
            if (parsed == null) {
                throw new IOException("Invalid persistent data key " + key);
            }
            container.values.put(parsed, readValue(in));
        }
        return container;
    }

    private static void writeValue(DataOutput out, Object value) throws IOException {
        int tag = PRIMITIVES.indexOf(PRIMITIVES.stream().filter(type -> type.isInstance(value)).findFirst().orElseThrow());
        out.writeByte(tag);
        switch (value) {
            case Byte b -> out.writeByte(b);
            case Short s -> out.writeShort(s);
            case Integer i -> out.writeInt(i);
            case Long l -> out.writeLong(l);
            case Float f -> out.writeFloat(f);
            case Double d -> out.writeDouble(d);
            case String s -> writeString(out, s);
            case byte[] bytes -> {
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            case int[] ints -> {
                out.writeInt(ints.length);
                for (int i : ints) {
                    out.writeInt(i);
                }
            }
            case long[] longs -> {
                out.writeInt(longs.length);
                for (long l : longs) {
                    out.writeLong(l);
                }
            }
            case StandInPersistentDataContainer nested -> nested.write(out);
            default -> throw new IOException("Unsupported persistent value " + value.getClass().getName());
        }
    }

    private static Object readValue(DataInput in) throws IOException {
        int tag = in.readByte();
        return switch (tag) {
            case 0 -> in.readByte();
            case 1 -> in.readShort();
            case 2 -> in.readInt();
            case 3 -> in.readLong();
            case 4 -> in.readFloat();
            case 5 -> in.readDouble();
            case 6 -> readString(in);
            case 7 -> {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                yield bytes;
            }
            case 8 -> {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                yield ints;
            }
            case 9 -> {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                yield longs;
            }
            case 10 -> read(in);
            default -> throw new IOException("Unknown persistent value tag " + tag);
        };
    }

    private static Object copyOf(Object value) {
        return switch (value) {
            case byte[] bytes -> bytes.clone();
            case int[] ints -> ints.clone();
            case long[] longs -> longs.clone();
            case StandInPersistentDataContainer nested -> nested.copy();
            default -> value;
        };
    }

    private static void writeString(DataOutput out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInput in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
