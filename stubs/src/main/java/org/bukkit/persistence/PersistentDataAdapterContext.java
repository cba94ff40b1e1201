// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.persistence;

/** Handed to data types; the stand-in's offers nothing, as no type the plug-in uses nests containers. */
public interface PersistentDataAdapterContext {
}
