// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.block;

/** What a player's interaction did. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL;

    public boolean isLeftClick() { return this == LEFT_CLICK_BLOCK || this == LEFT_CLICK_AIR; }

    public boolean isRightClick() { return this == RIGHT_CLICK_BLOCK || this == RIGHT_CLICK_AIR; }
}
