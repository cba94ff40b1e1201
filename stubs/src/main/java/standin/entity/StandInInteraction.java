// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.util.BoundingBox;

/** An interaction entity: a clickable box rising from its location, centred horizontally. */
public final class StandInInteraction extends StandInEntity implements Interaction {
    private float width = 1;
    private float height = 1;
    private boolean responsive;

    public StandInInteraction(Location location) {
        super(EntityType.INTERACTION, UUID.randomUUID(), location);
    }

    @Override public void setInteractionWidth(float width) { this.width = width; }
    @Override public void setInteractionHeight(float height) { this.height = height; }
    @Override public void setResponsive(boolean responsive) { this.responsive = responsive; }

    @Override
    public BoundingBox boundingBox() {
        Location at = getLocation();
        double half = width / 2.0;
        return new BoundingBox(at.getX() - half, at.getY(), at.getZ() - half, at.getX() + half, at.getY() + height, at.getZ() + half);
    }

    @Override
    public String describe() {
        return super.describe() + " box=" + width + "x" + height;
    }
}
