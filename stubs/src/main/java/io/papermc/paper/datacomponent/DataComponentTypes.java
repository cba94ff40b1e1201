// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package io.papermc.paper.datacomponent;

import java.util.Objects;

import io.papermc.paper.datacomponent.item.CustomModelData;

import org.bukkit.NamespacedKey;

/** The item data components the plug-in reads from the stand-in ItemStack. */
public final class DataComponentTypes {
    public static final DataComponentType.Valued<Integer> MAX_DAMAGE = valued("max_damage");
    public static final DataComponentType.Valued<CustomModelData> CUSTOM_MODEL_DATA = valued("custom_model_data");

    private DataComponentTypes() {
    }

    private static <T> DataComponentType.Valued<T> valued(String key) {
        return new Type<>(NamespacedKey.minecraft(key));
    }

    private record Type<T>(NamespacedKey key) implements DataComponentType.Valued<T> {
        private Type {
            Objects.requireNonNull(key, "key");
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }

        @Override
        public String toString() {
            return key.toString();
        }
    }
}
