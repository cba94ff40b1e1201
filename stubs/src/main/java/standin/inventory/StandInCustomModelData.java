// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package standin.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.papermc.paper.datacomponent.item.CustomModelData;

import org.bukkit.Color;

/** An immutable custom model data value; colours compare by their RGB value. */
public record StandInCustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Color> colors)
        implements CustomModelData {
    public StandInCustomModelData {
        floats = List.copyOf(floats);
        flags = List.copyOf(flags);
        strings = List.copyOf(strings);
        colors = List.copyOf(colors);
    }

    private List<Integer> rgb() {
        return colors.stream().map(Color::asRGB).toList();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInCustomModelData that && floats.equals(that.floats) && flags.equals(that.flags)
                && strings.equals(that.strings) && rgb().equals(that.rgb());
    }

    @Override
    public int hashCode() {
        return Objects.hash(floats, flags, strings, rgb());
    }

    /** Builds a value list by list. */
    public static final class Builder implements CustomModelData.Builder {
        private final List<Float> floats = new ArrayList<>();
        private final List<Boolean> flags = new ArrayList<>();
        private final List<String> strings = new ArrayList<>();
        private final List<Color> colors = new ArrayList<>();

        @Override
        public Builder addFloat(float value) {
            floats.add(value);
            return this;
        }

        @Override
        public Builder addFlag(boolean value) {
            flags.add(value);
            return this;
        }

        @Override
        public Builder addString(String value) {
            strings.add(Objects.requireNonNull(value, "value"));
            return this;
        }

        @Override
        public Builder addColor(Color value) {
            colors.add(Objects.requireNonNull(value, "value"));
            return this;
        }

        @Override
        public CustomModelData build() {
            return new StandInCustomModelData(floats, flags, strings, colors);
        }
    }
}
