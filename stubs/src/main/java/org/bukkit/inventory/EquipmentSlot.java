// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

/** Where an entity carries an item. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY;
}
