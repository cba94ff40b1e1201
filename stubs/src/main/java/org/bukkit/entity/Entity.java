// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

/** Something that exists in a world at a location. */
public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();

    EntityType getType();

    String getName();

    /** A copy of the entity's location. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    /** Removes the entity from its world. */
    void remove();

    boolean isGlowing();

    void setGlowing(boolean glowing);

    void setGravity(boolean gravity);

    /** Whether the entity is saved with its chunk; non-persistent ones vanish when the chunk unloads. */
    boolean isPersistent();

    void setPersistent(boolean persistent);
}
