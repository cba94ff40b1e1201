// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory;

/** Where an entity carries an item. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY;

    public boolean isHand() {
        return this == HAND || this == OFF_HAND;
    }

    public boolean isArmor() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD || this == BODY;
    }
}
