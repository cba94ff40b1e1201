// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

/** The kinds of entity the stand-in spawns. */
public enum EntityType { PLAYER, BLOCK_DISPLAY, INTERACTION, ITEM }
