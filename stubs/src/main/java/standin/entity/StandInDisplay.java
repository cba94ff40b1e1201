// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display entity: transformation and culling size. */
public abstract class StandInDisplay extends StandInEntity implements Display {
    private Transformation transformation =
            new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private float displayWidth;
    private float displayHeight;

    protected StandInDisplay(EntityType type, Location location) {
        super(type, UUID.randomUUID(), location);
    }

    /**
     * Hands back the stored object itself, while Paper builds a new Transformation from the entity
     * on each call.
     */
    @Override public Transformation getTransformation() { return transformation; }
    @Override public void setTransformation(Transformation transformation) { this.transformation = java.util.Objects.requireNonNull(transformation); }
    @Override public float getDisplayWidth() { return displayWidth; }
    @Override public void setDisplayWidth(float width) { this.displayWidth = width; }
    @Override public float getDisplayHeight() { return displayHeight; }
    @Override public void setDisplayHeight(float height) { this.displayHeight = height; }
}
