// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;

/**
 * An enchantment, known by its minecraft: key. The stand-in declares none: nothing the plug-in,
 * its tests or the console do gives an item an enchantment.
 */
public abstract class Enchantment implements Keyed {
}
