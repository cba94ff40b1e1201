// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

/** How a slot was clicked. */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, NUMBER_KEY, DOUBLE_CLICK, SWAP_OFFHAND;
}
