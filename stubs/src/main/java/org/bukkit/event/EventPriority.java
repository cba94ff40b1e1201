// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

/** Order of listener calls: LOWEST first, MONITOR last (MONITOR should only read). */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
