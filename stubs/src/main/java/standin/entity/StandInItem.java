// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin.entity;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public final class StandInItem extends StandInEntity implements Item {
    private ItemStack stack;

    public StandInItem(Location location, ItemStack stack) {
        super(EntityType.ITEM, UUID.randomUUID(), location);
        this.stack = Objects.requireNonNull(stack, "stack").clone();
    }

    @Override
    public String describe() {
        return super.describe() + " item=" + stack.getAmount() + " x " + stack.getType().getKey();
    }
}
