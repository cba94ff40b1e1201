// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

/** Something that exists in a world at a location. */
public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();

    int getEntityId();

    EntityType getType();

    String getName();

    /** A copy of the entity's location. */
    Location getLocation();

    World getWorld();

    Chunk getChunk();

    boolean teleport(Location location);

    /** Removes the entity from its world. */
    void remove();

    boolean isDead();

    /** Not removed, and in a loaded chunk. */
    boolean isValid();

    boolean isGlowing();

    void setGlowing(boolean glowing);

    boolean hasGravity();

    void setGravity(boolean gravity);

    /** Whether the entity is saved with its chunk; non-persistent ones vanish when the chunk unloads. */
    boolean isPersistent();

    void setPersistent(boolean persistent);
}
