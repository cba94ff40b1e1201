// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.player;

import java.util.Objects;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

/** A player right-clicks an entity with one hand. */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity clickedEntity;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) {
        super(who);
        this.clickedEntity = Objects.requireNonNull(clickedEntity, "clickedEntity");
        this.hand = Objects.requireNonNull(hand, "hand");
    }

    public Entity getRightClicked() { return clickedEntity; }
    public EquipmentSlot getHand() { return hand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
