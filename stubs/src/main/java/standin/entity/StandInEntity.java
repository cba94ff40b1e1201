// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.entity;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;

import standin.StandInWorld;
import standin.persistence.StandInPersistentDataContainer;

/** An entity of the stand-in world: a location, persistent data and a few flags. */
public abstract class StandInEntity implements Entity {
    private final UUID uniqueId;
    private final EntityType type;
    private final StandInPersistentDataContainer data = new StandInPersistentDataContainer();
    private Location location;
    private boolean glowing;
    private boolean gravity = true;
    private boolean persistent = true;
    private boolean removed;

    protected StandInEntity(EntityType type, UUID uniqueId, Location location) {
        this.type = Objects.requireNonNull(type, "type");
        this.uniqueId = Objects.requireNonNull(uniqueId, "uniqueId");
        this.location = Objects.requireNonNull(location, "location").clone();
    }

    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public EntityType getType() { return type; }
    @Override public String getName() { return type.name(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean glowing) { this.glowing = glowing; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public boolean isPersistent() { return persistent; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }

    /**
     * Moves the entity even after remove() has run, while Paper's teleport returns false for a
     * removed entity.
     */
    @Override
    public boolean teleport(Location target) {
        if (target.getWorld() == null) return false;
        location = target.clone();
        return true;
    }

    @Override
    public void remove() {
        if (removed) return;
        removed = true;
        if (getWorld() instanceof StandInWorld world) world.removeEntity(this);
    }

    /** The box a ray can hit, or null when the entity cannot be clicked. */
    public BoundingBox boundingBox() {
        return null;
    }

    /** One line for listings: type, position, tags, glowing. */
    public String describe() {
        return String.format("%s at %.3f %.3f %.3f%s %s", type, location.getX(), location.getY(), location.getZ(),
                glowing ? " glowing" : "", data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + type + " " + uniqueId + "}";
    }
}
