// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.inventory;

/** How a drag spreads the cursor: one item per slot, or evenly. */
public enum DragType { SINGLE, EVEN }
