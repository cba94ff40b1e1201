// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

/** How a slot was clicked. */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, WINDOW_BORDER_RIGHT, MIDDLE, NUMBER_KEY,
    DOUBLE_CLICK, DROP, CONTROL_DROP, SWAP_OFFHAND;
}
