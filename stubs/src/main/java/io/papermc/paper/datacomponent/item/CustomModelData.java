// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package io.papermc.paper.datacomponent.item;

import java.util.List;

import org.bukkit.Color;

/** Lists of values a resource pack reads to pick an item model. */
public interface CustomModelData {
    List<Float> floats();

    List<Boolean> flags();

    List<String> strings();

    List<Color> colors();
}
