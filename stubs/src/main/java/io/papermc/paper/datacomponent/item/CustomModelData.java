// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package io.papermc.paper.datacomponent.item;

import java.util.List;

import org.bukkit.Color;

import standin.inventory.StandInCustomModelData;

/** Lists of values a resource pack reads to pick an item model. */
public interface CustomModelData {
    static Builder customModelData() {
        return new StandInCustomModelData.Builder();
    }

    List<Float> floats();

    List<Boolean> flags();

    List<String> strings();

    List<Color> colors();

    /** Collects the lists of a new value. */
    interface Builder {
        Builder addFloat(float value);

        Builder addFloats(List<Float> values);

        Builder addFlag(boolean value);

        Builder addFlags(List<Boolean> values);

        Builder addString(String value);

        Builder addStrings(List<String> values);

        Builder addColor(Color value);

        Builder addColors(List<Color> values);

        CustomModelData build();
    }
}
