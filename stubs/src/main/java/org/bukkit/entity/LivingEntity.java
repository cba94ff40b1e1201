// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** An entity with eyes. */
public interface LivingEntity extends Entity {
    double getEyeHeight();

    /** The eye position, looking where the entity looks. */
    Location getEyeLocation();
}
