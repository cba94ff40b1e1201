// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package io.papermc.paper.datacomponent;

import java.util.Objects;

import io.papermc.paper.datacomponent.item.CustomModelData;
import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;

/** The item data components the stand-in ItemStack knows. */
public final class DataComponentTypes {
    public static final DataComponentType.Valued<Integer> MAX_STACK_SIZE = valued("max_stack_size");
    public static final DataComponentType.Valued<Integer> MAX_DAMAGE = valued("max_damage");
    public static final DataComponentType.Valued<Integer> DAMAGE = valued("damage");
    public static final DataComponentType.Valued<Component> CUSTOM_NAME = valued("custom_name");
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
