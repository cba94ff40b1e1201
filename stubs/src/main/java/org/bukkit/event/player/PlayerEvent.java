// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.player;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event about a player. */
public abstract class PlayerEvent extends Event {
    protected final Player player;

    protected PlayerEvent(Player who) {
        this.player = Objects.requireNonNull(who, "who");
    }

    public final Player getPlayer() { return player; }
}
