// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.util;

import java.util.Objects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display entity's translation, rotations and scale; the parts are copied in and out. */
public final class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(Objects.requireNonNull(translation, "translation"));
        this.leftRotation = new Quaternionf(Objects.requireNonNull(leftRotation, "leftRotation"));
        this.scale = new Vector3f(Objects.requireNonNull(scale, "scale"));
        this.rightRotation = new Quaternionf(Objects.requireNonNull(rightRotation, "rightRotation"));
    }

    public Vector3f getScale() { return new Vector3f(scale); }

    @Override
    public boolean equals(Object other) {
        return other instanceof Transformation that && translation.equals(that.translation)
                && leftRotation.equals(that.leftRotation) && scale.equals(that.scale)
                && rightRotation.equals(that.rightRotation);
    }

    @Override
    public int hashCode() { return Objects.hash(translation, leftRotation, scale, rightRotation); }

    @Override
    public String toString() {
        // Leaves out the two rotations, which Bukkit's toString also prints.
        return "Transformation[translation=" + translation + ", scale=" + scale + "]";
    }
}
