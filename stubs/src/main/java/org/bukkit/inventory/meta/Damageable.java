// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory.meta;

/** The wear of an item. */
public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);

    /** True when the maximum damage is set on this item rather than taken from its material. */
    boolean hasMaxDamage();

    /** Throws when hasMaxDamage() is false. */
    int getMaxDamage();

    /** Null removes the override. */
    void setMaxDamage(Integer maxDamage);

    @Override
    Damageable clone();
}
