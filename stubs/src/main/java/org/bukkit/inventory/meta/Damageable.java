// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.inventory.meta;

/** The wear of an item. */
public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}
