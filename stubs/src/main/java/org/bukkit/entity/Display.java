// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** A display entity. */
public interface Display extends Entity {
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    float getDisplayWidth();

    void setDisplayWidth(float width);

    float getDisplayHeight();

    void setDisplayHeight(float height);
}
