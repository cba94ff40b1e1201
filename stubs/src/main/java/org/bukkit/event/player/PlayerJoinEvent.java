// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** A player joined the server. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player who, Component joinMessage) {
        super(who);
    }
}
