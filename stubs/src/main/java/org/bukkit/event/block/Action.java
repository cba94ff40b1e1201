// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.block;

/** What a player's interaction did. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL;
}
