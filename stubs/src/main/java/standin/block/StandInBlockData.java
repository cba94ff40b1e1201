// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.block;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** Block data of a material without properties. */
public class StandInBlockData implements BlockData {
    private final Material material;

    protected StandInBlockData(Material material) {
        this.material = Objects.requireNonNull(material, "material");
    }

    /** Fresh default data for the material: chests get chest data (facing north, single). */
    public static BlockData of(Material material) {
        if (material.name().equals("CHEST")) {
            return new StandInChestData(material);
        }
        return new StandInBlockData(material);
    }

    @Override
    public Material getMaterial() { return material; }

    /** The "[a=b,...]" part; empty without properties. */
    protected String properties() { return ""; }

    @Override
    public String getAsString() {
        return material.getKey() + properties();
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlockData data && data.getClass() == getClass() && data.getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() { return getAsString().hashCode(); }

    @Override
    public String toString() { return "BlockData{" + getAsString() + "}"; }

    static String lower(Enum<?> value) { return value.name().toLowerCase(Locale.ROOT); }
}
