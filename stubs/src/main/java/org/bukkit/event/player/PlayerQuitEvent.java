// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** A player left the server. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who, Component quitMessage) {
        super(who);
    }
}
